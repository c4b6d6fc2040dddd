/*
 * Singleton that persists account settings through ApplicationPrefUtils. Agreement state, the two
 * terms states and the user-center URL live in this class's own store. updateUserBindInfo copies
 * Google Play and Facebook binding fields from a server JSON into Games37UserInformation. It also
 * passes them to setRealtimeBundle under the same PREF_ keys that the binding getters read from
 * the inherited realtime store.
 */
package com.lanrato.riversdk.games37.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.games37.model.Games37UserInformation;

import org.json.JSONObject;

public class Games37LoginDao extends LoginDao {
	public static final String TAG = "Japan37LoginDao";
	
	private static volatile Games37LoginDao instance;

	/**
	 * Name of the preference store used by the agreement, terms and user-center methods.
	 */
	protected static String RIVERSDK_GAMES37_LOGIN_SP_STORAGE = "RIVERSDK_GAMES37_LOGIN_SP_STORAGE";

	private Games37LoginDao() {}

	public static Games37LoginDao getInstance() {
		if (instance == null) {
			synchronized (Games37LoginDao.class) {
				if (instance == null) {
					instance = new Games37LoginDao();
				}
			}
		}
		return instance;
	}

	public void updateUserBindInfo(Context context, UserType type, JSONObject data) throws RuntimeException{
		// 绑定google play消息
		String isBindGooglePlay = data.optString("IS_BIND_GP");
		Games37UserInformation.getInstance().setBindGooglePlay(isBindGooglePlay);
		String gpName = data.optString("GP_NAME");
		Games37UserInformation.getInstance().setGpName(gpName);
		String gpAccount = data.optString("GP_ACCOUNT");
		Games37UserInformation.getInstance().setGpAccount(gpAccount);

		// 绑定Facebook相关消息
		String isBindFacebook = data.optString("IS_BIND_FB");
		Games37UserInformation.getInstance().setBindFacebook(isBindFacebook);
		String fbName = data.optString("FB_NAME");
		Games37UserInformation.getInstance().setFbName(fbName);
		String fbAccount = data.optString("FB_ACCOUNT");
		Games37UserInformation.getInstance().setFbAccount(fbAccount);

		Bundle bundle = new Bundle();
		bundle.putString("PREF_IS_BIND_GP", isBindGooglePlay);
		bundle.putString("PREF_GP_NAME", gpName);
		bundle.putString("PREF_GP_ACCOUNT", gpAccount);
		bundle.putString("PREF_IS_BIND_FB", isBindFacebook);
		bundle.putString("PREF_FB_NAME", fbName);
		bundle.putString("PREF_FB_ACCOUNT", fbAccount);
		// These keys must match the ones read by isBindGooglePlay through getFBAccount below, or
		// the getters fall back to their defaults.
		Games37LoginDao.getInstance().setRealtimeBundle(context, bundle);
	}

	/**
	 * 存储用户协议同意状态
	 * @param context
	 * @param state
	 */
	public void setAgreementState(Context context,boolean state){
		ApplicationPrefUtils.setBoolean(context,
				RIVERSDK_GAMES37_LOGIN_SP_STORAGE,
				"PREF_AGREEMENT_STATE",
				state);
	}

	/**
	 * 获取用户协议同意状态
	 *
	 * @return
	 */
	public boolean getAgreementState(Context context) {
		// Reads false until setAgreementState has stored a value.
		return ApplicationPrefUtils.getBoolean(context,
				RIVERSDK_GAMES37_LOGIN_SP_STORAGE,
				"PREF_AGREEMENT_STATE",
				false);
	}


	public void setRTermsState(Context context,int state){
		ApplicationPrefUtils.setInt(context, RIVERSDK_GAMES37_LOGIN_SP_STORAGE, "RTERMS_STATE", state);
	}

	public int getRTermsState(Context context){
		// Defaults to 1 when no state has been stored.
		return ApplicationPrefUtils.getInt(context,
												RIVERSDK_GAMES37_LOGIN_SP_STORAGE,
												"RTERMS_STATE",
												1);
	}

	public void setLTermState(Context context,int state){
		// Writes the same LTERMS_STATE key that getLTermsState reads, despite the different method
		// spelling.
		ApplicationPrefUtils.setInt(context, RIVERSDK_GAMES37_LOGIN_SP_STORAGE, "LTERMS_STATE", state);
	}

	public int getLTermsState(Context context){
		// Defaults to 1 when no state has been stored.
		return ApplicationPrefUtils.getInt(context,
				RIVERSDK_GAMES37_LOGIN_SP_STORAGE,
				"LTERMS_STATE",
				1);
	}

	public void setUserCenterUrl(Context context, String centerUrl) {
		ApplicationPrefUtils.setString(context, RIVERSDK_GAMES37_LOGIN_SP_STORAGE, "PREF_USER_CENTER", centerUrl);
	}

	public String getUserCenterUrl(Context context) {
		// Returns "" when no URL has been stored.
		return ApplicationPrefUtils.getString(context, RIVERSDK_GAMES37_LOGIN_SP_STORAGE, "PREF_USER_CENTER", "");
	}

	public String isBindGooglePlay(Context context) {
		// The two isBind getters return "0" when nothing is stored; the name and account getters
		// return "".
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_GP", "0");
	}

	public String getGPName(Context context) {
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GP_NAME", "");
	}


	public String getGPAccount(Context context) {
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GP_ACCOUNT", "");
	}

	public String isBindFacebook(Context context) {
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_FB", "0");
	}

	public String getFBName(Context context) {
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_FB_NAME", "");
	}

	public String getFBAccount(Context context) {
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_FB_ACCOUNT", "");
	}

}
