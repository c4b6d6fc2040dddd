package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;

/**
 * The stored login: the profile of the last login, its user type, the gpid and the auto-login
 * flag in RIVERSDK_LOGIN_SP_STORAGE; the current account's bind info and role in
 * RIVERSDK_REALITIME_LOGIN_SP_STORAGE, which logout clears.
 */
public class LoginDao {
    private static final String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";
    protected static String RIVERSDK_REALITIME_LOGIN_SP_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /**
     * Keeps the profile of a successful login (data is the server's "data" object) and its type.
     */
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject data) {
        setUserType(context, userType);
        setAutoLoginFlag(context, true);
        setLoginString(context, "PREF_USER_ID", data.optString("ID"));
        setLoginString(context, "PREF_LOGIN_ACCOUNT", data.optString("LOGIN_ACCOUNT"));
        setLoginString(context, "PREF_LOGIN_TOKEN", data.optString("LOGIN_TOKEN"));
    }

    /**
     * Makes the stored profile the logged-in user of this process, with the given server and role
     * ("" for a new login, which has chosen none yet).
     */
    public void updateUserProfileInMemory(Context context, String serverId, String roleId, UserType userType) {
        UserInformation info = UserInformation.getInstance();
        info.setLoginStatus(true);
        info.setUserId(getUserId(context));
        info.setLoginAccount(getLoginAccount(context));
        info.setLoginToken(getLoginString(context, "PREF_LOGIN_TOKEN"));
        info.setCurUserType(userType);
        info.setServerId(serverId);
        info.setRoleId(roleId);
    }

    public String getUserId(Context context) {
        return getLoginString(context, "PREF_USER_ID");
    }

    public String getLoginAccount(Context context) {
        return getLoginString(context, "PREF_LOGIN_ACCOUNT");
    }

    /**
     * The stored UserType name; "" before the first login.
     */
    public String getUserType(Context context) {
        return getLoginString(context, "PREF_USER_TYPE");
    }

    public void setUserType(Context context, UserType userType) {
        setLoginString(context, "PREF_USER_TYPE", userType.toString());
    }

    public void setAutoLoginFlag(Context context, boolean autoLogin) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTO_LOGIN", autoLogin);
    }

    public void setGPId(Context context, String gpid) {
        setLoginString(context, "PREF_GPID", gpid);
    }

    /**
     * Each string of the bundle under its own key in the realtime storage.
     */
    public void setRealtimeBundle(Context context, Bundle bundle) {
        for (String key : bundle.keySet()) {
            ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, bundle.getString(key));
        }
    }

    public void clearRealtimeLoginData(Context context) {
        context.getSharedPreferences(RIVERSDK_REALITIME_LOGIN_SP_STORAGE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * The server and role the game reported for the current account.
     */
    public void setRoleInfo(Context context, String serverId, String roleId, String roleName) {
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_SERVER_ID", serverId);
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_ID", roleId);
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_NAME", roleName);
    }

    public String getServerId(Context context) {
        return getRealtimeString(context, "PREF_SERVER_ID");
    }

    public String getRoleId(Context context) {
        return getRealtimeString(context, "PREF_ROLE_ID");
    }

    public String getRoleName(Context context) {
        return getRealtimeString(context, "PREF_ROLE_NAME");
    }

    /**
     * The game reports no role level, so there is none.
     */
    public String getRoleLevel(Context context) {
        return "";
    }

    private String getLoginString(Context context, String key) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, key, "");
    }

    private void setLoginString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    private String getRealtimeString(Context context, String key) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, "");
    }
}
