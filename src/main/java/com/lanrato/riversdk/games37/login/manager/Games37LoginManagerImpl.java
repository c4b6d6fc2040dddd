/*
 * Drives account login for the SDK through four routes: Facebook, Google Play, the Huawei game
 * service, and an anonymous login bound to a device id. Each route ends in a signed POST to a
 * passport endpoint, and one shared handler processes the JSON reply. The entry points
 * (doAutoLoginAction, doLoginAction, doSwitchAccountAction, switchAccount, reLogin) choose a
 * UserType. The platform auth step then gets a token from the platform SDK, and the matching login
 * method records the third platform on the UserInformation singleton, signs the request with MD5
 * and posts it. handleCallbackSuccess stores profile and bind data through Games37LoginDao before
 * answering the caller, or sends failures to fallbacks such as anonymous login or a Facebook
 * re-auth. Logout clears stored login state first and then signs out of the platform.
 */
package com.lanrato.riversdk.games37.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.huawei.utils.HuaweiUtils;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.model.Games37UserInformation;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, and shared state lives in singletons (SDKInformation, UserInformation,
 * Games37UserInformation, Games37LoginDao). The auth and login methods marked synchronized lock
 * the class object only while they build and dispatch a request. The network and platform replies
 * arrive later in anonymous callbacks, which run outside that lock.
 */
public class Games37LoginManagerImpl extends LoginManager
{
    /**  日志TAG */
    public static final String TAG = "Games37LoginManagerImpl";

    /** Facebook登录时间戳有误过期的错误码 */
    public static final String FACEBOOK_TOKEN_EXPIRE_CODE = "190";

    /** Twitter登录时间戳有误过期的错误码 */
    public static final String TWITTER_SESSION_EXPIRE_CODE = "89";

    /** USERTYPE:指定的账号类型 */
    public static final String USERTYPE = "USERTYPE";

    /** FB_LOGINBEHAVIOR:指定Facebook的登陆方式 */
    public static final String FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR";

    /**
     * 登录操作
     * @param activity
     * @param loginType 登录的账号类型
     * @param isAutoLogin 是否是自动登录
     * @param callback
     */
    public static void doLoginAction(final Activity activity, final UserType loginType,
            final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, "doLoginAction loginType = " + loginType);
        // The network check comes before any platform UI or request, so an offline device gets
        // onError with code 10001 and the localized network notice, and no SDK is touched.
        if (!NetUtil.hasNetwork(activity))
        {
            callback.onError(10001, activity.getString(ResourceUtils.getStringId(activity, "d1_network_error_notice")));
            return;
        }

        // Each case only starts an asynchronous auth step; the final result reaches callback
        // later, through that step's own callback chain.
        switch (loginType)
        {
            case FACEBOOK_TYPE:
            {
                // The Facebook login behaviour is fixed at 1 on this path, while a switch-account
                // request takes it from the FB_LOGINBEHAVIOR entry.
                facebookAuth(activity, isAutoLogin, 1, callback);
                break;
            }
            case GOOGLE_TYPE:
            {
                // 指定GooglePlay账号登录
                googlePlayAuth(activity, isAutoLogin, callback);
                break;
            }
            case HUAWEI_TYPE:
            {
                huaweiAuth(activity, isAutoLogin, callback);
                break;
            }
            case ANYNOMOUS_TYPE:
            {
                directLogin(activity, isAutoLogin, callback);
                break;
            }
        }
    }

    /**
     * Routes like doLoginAction but always with isAutoLogin false, so a server-side failure goes
     * straight to onFailure and skips the auto-login fallbacks in loginFailedCallback; there is no
     * Huawei case here. switchAccount calls this after the platform logout has succeeded.
     */
    public static void doSwitchAccountAction(final Activity activity, final DataBundle metaData,
            final ResultCallback<Map<String, String>> callback)
    {
        UserType loginType = UserType.toUserType(metaData.getStringData(USERTYPE));
        LogHelper.i(TAG, "doSwitchAccountAction loginType = " + loginType);
        if (!NetUtil.hasNetwork(activity))
        {
            callback.onError(10001, activity.getString(ResourceUtils.getStringId(activity, "d1_network_error_notice")));
            return;
        }

        switch (loginType)
        {
            case FACEBOOK_TYPE:
            {
                facebookAuth(activity, false, metaData.getIntData(FB_LOGINBEHAVIOR), callback);
                break;
            }
            case GOOGLE_TYPE:
            {
                // 指定GooglePlay账号登录
                googlePlayAuth(activity, false, callback);
                break;
            }
            case ANYNOMOUS_TYPE:
            {
                directLogin(activity, false, callback);
                break;
            }
        }
    }

    /**
     * Picks the route from the last stored user type. Example: with no stored type, or one equal
     * to NULL_TYPE's string, channel "huawei" gives HUAWEI_TYPE and any other channel gives
     * ANYNOMOUS_TYPE, both with isAutoLogin false. A stored Facebook type gives FACEBOOK_TYPE with
     * isAutoLogin true.
     */
    public static void doAutoLoginAction(Activity activity, ResultCallback<Map<String, String>> callback)
    {
        // The publish platform from the manifest meta-data decides only the first-time route,
        // before any login type has been stored.
        String channelId = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");

        String strLastLoginType = Games37LoginDao.getInstance().getUserType(activity);
        // isAutoLogin becomes true only when a previous login type was found; that flag turns on
        // the error-code fallbacks in loginFailedCallback.
        boolean isAutoLogin = false;
        UserType loginType = UserType.NULL_TYPE;
        if (StringVerifyUtil.isEmpty(strLastLoginType) || UserType.NULL_TYPE.toString().equals(strLastLoginType))
        {
        	//如果未登录过，华为渠道需要强制华为登录
            if ("huawei".equals(channelId))
            {
                loginType = UserType.HUAWEI_TYPE;
            }
            else
            {
                loginType = UserType.ANYNOMOUS_TYPE;
            }
        }
        else
        {
            isAutoLogin = true;
            loginType = UserType.toUserType(strLastLoginType);
        }

        doLoginAction(activity, loginType, isAutoLogin, callback);
    }

    /**
     * 直接登录
     * 
     * @param activity
     */
    private static synchronized void directLogin(final Activity activity, final boolean isAutoLogin,
            final ResultCallback<Map<String, String>> loginCallback)
    {
        // 请求发出前即设置当前的用户为匿名账号登录
        UserInformation.getInstance().setThirdPlatform("mac");

        // The same millisecond timestamp goes into both the sign and the request, so the server
        // can rebuild the sign from the posted fields plus its copy of the secret.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gpid = SDKInformation.getInstance().getGpid();
        // If SDKInformation has no gpid yet, a device UUID is generated and stored through
        // Games37LoginDao, so that id is what gets sent as loginId on this request.
        if (StringVerifyUtil.isEmpty(gpid))
        {
            gpid = new DeviceUUIDFactory(activity).getDeviceUUID().toString();
            Games37LoginDao.getInstance().setGPId(activity, gpid);
        }
        // md5(gpid+gameCode+timeStamp+SecretKey)
        String sign = MD5Util.getMd5(gpid + gameCode + timeStamp + secretKey);

        // loginId and gpid carry the same value. The sign covers gpid, gameCode, timeStamp and the
        // secret key in that order; gameId is sent but not signed, and the secret key itself is
        // never put in the request.
        Bundle dataBundle = new Bundle();
        dataBundle.putString("loginId", gpid);
        dataBundle.putString("timeStamp", timeStamp);
        dataBundle.putString("gpid", gpid);
        dataBundle.putString("gameCode", gameCode);
        dataBundle.putString("gameId", gameId);
        dataBundle.putString("sign", sign);

        RequestEntity directLoginRequestEntity = new RequestEntity(dataBundle);

        String directLoginUrl = "https://passport.example/direct_login/v2";
        // A parsed JSON reply, whatever its result code, goes to handleCallbackSuccess as an
        // anonymous login; only a failed transport or parse ends in callbackError.
        NetCallback<JSONObject> directLoginCallback = new NetCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject result)
            {
                handleCallbackSuccess(activity, UserType.ANYNOMOUS_TYPE, result, isAutoLogin, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                // Across this class the second argument is 2 for a failed passport request and 1
                // for a failed platform SDK step; the string names the route.
                LoginManager.report(activity.getApplicationContext(), 2, "dirlogin", errorMsg);
                loginCallback.onError(10001, errorMsg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, directLoginUrl, directLoginRequestEntity, true, directLoginCallback);
    }

    /**
     * Runs the Facebook SDK login first. Its access token is then exchanged with the passport
     * server by facebookLogin, using the same isAutoLogin flag and callback.
     */
    private static synchronized void facebookAuth(final Activity activity, final boolean isAutoLogin, final int loginBehavior,
            final ResultCallback<Map<String, String>> callback)
    {
        FacebookWrapper.getInstance().facebookLogin(activity, false, loginBehavior, new FacebookWrapper.FBCallback<Bundle>()
        {
            @Override
            public void onSuccess(Bundle data)
            {
                String accessToken = data.getString("accessToken");
                // This fixed string is both signed and posted as businessToken, so the server must
                // see exactly this value for the sign to match.
                String businessToken = "businessToken";
                facebookLogin(activity, accessToken, businessToken, isAutoLogin, callback);
            }

            @Override
            public void onFailed(int code, String result)
            {
                // An empty platform message is replaced by the network notice, so the caller
                // always gets text with the failure code.
                if (StringVerifyUtil.isEmpty(result))
                {
                    result = activity.getString(ResourceUtils.getStringId(activity, "d1_network_error_notice"));
                }
                LoginManager.report(activity.getApplicationContext(), 1, "facebook", result);
                callback.onFailure(code, result);
            }

            @Override
            public void onCancel()
            {
                // A cancel is reported as onFailure with code -1 and the localized cancel text,
                // and it is not passed to report.
                String result = activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_cancel_text"));
                callback.onFailure(-1, result);
            }
        });
    }

    /**
     * Public so that a caller who already holds a Facebook token can skip facebookAuth. The sign
     * order is appId, businessToken, accessToken, gameCode, timeStamp, secret, and changing it
     * breaks the server-side check.
     */
    public static synchronized void facebookLogin(final Activity activity, String accessToken, String businessToken,
            final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback)
    {
        // 请求发出前即设置当前的用户为facebook账号登录
        UserInformation.getInstance().setThirdPlatform("fb");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        // Read from the SDK config map; it is both signed and posted as appId.
        String fbAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // md5(facebookAppId+businessToken+access_token+game_code+timeStamp+SecretKey)
        String sign = MD5Util.getMd5(fbAppId + businessToken + accessToken + gameCode + timeStamp
                + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));

        final Bundle dataBundle = new Bundle();
        dataBundle.putString("accessToken", accessToken);
        dataBundle.putString("appId", fbAppId);
        dataBundle.putString("businessToken", businessToken);
        dataBundle.putString("timeStamp", timeStamp);
        dataBundle.putString("gameCode", gameCode);
        dataBundle.putString("gameId", gameId);
        dataBundle.putString("sign", sign);

        RequestEntity entity = new RequestEntity(dataBundle);
        String mUrl = "https://passport.example/facebook/v3";

        NetCallback<JSONObject> fbLoginCallback = new NetCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject result)
            {
                handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, result, isAutoLogin, callback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                LoginManager.report(activity.getApplicationContext(), 2, "facebook", errorMsg);
                callback.onError(10001, errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, mUrl, entity, true, fbLoginCallback);
    }

    /**
     * Asks GPLoginProxy for a Google sign-in with the server client id from the string resources.
     * On success the auth code and ID token go to googlePlayLogin; on failure the step is reported
     * and the proxy's code and message reach the caller unchanged.
     */
    private static synchronized void googlePlayAuth(final Activity activity, final boolean isAutoLogin,
            final ResultCallback<Map<String, String>> callback)
    {
        String webClientId = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
        GPLoginProxy.getInstance().login(activity, webClientId, new GPLoginProxy.LoginCallback()
        {
            @Override
            public void onSuccess(final Bundle data)
            {
                String code = data.getString("authCode");
                String idToken = data.getString("idToken");
                googlePlayLogin(activity, code, idToken, isAutoLogin, callback);
            }

            @Override
            public void onFailure(int code, String message)
            {
                LoginManager.report(activity.getApplicationContext(), 1, "google", message);
                callback.onFailure(code, message);
            }
        });
    }

    /**
     * Only the auth code is signed (code, gameCode, timeStamp, secret); idToken is posted
     * alongside it but is not part of the sign.
     */
    public static synchronized void googlePlayLogin(final Activity activity, String code, String idToken, final boolean isAutoLogin,
            final ResultCallback<Map<String, String>> callback)
    {
        // 请求发出前即设置当前的用户为GooglePlay账号登录
        UserInformation.getInstance().setThirdPlatform("google");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // md5(code+game_code+timeStamp+SecretKey)
        String sign = MD5Util.getMd5(
                code + gameCode + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));

        Bundle dataBundle = new Bundle();
        dataBundle.putString("code", code);
        dataBundle.putString("idToken", idToken);
        dataBundle.putString("timeStamp", timeStamp);
        dataBundle.putString("gameCode", gameCode);
        dataBundle.putString("gameId", gameId);
        dataBundle.putString("sign", sign);

        RequestEntity entity = new RequestEntity(dataBundle);
        String mUrl = "https://passport.example/google/v3";

        NetCallback<JSONObject> googleLoginCallback = new NetCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject jsonObject)
            {
                handleCallbackSuccess(activity, UserType.GOOGLE_TYPE, jsonObject, isAutoLogin, callback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                LoginManager.report(activity.getApplicationContext(), 2, "google", errorMsg);
                callback.onError(10001, errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, mUrl, entity, true, googleLoginCallback);
    }

    /**
     * Starts the Huawei HMS game login. A result with retCode 0 and a user record carrying an auth
     * sign leads to huaweiLogin with the player's ts, id, level and sign. onChange starts the
     * whole login again with the same flag and callback.
     */
    private static synchronized void huaweiAuth(final Activity activity, final boolean isAutoLogin,
            final ResultCallback<Map<String, String>> callback)
    {
        HMSAgent.Game.login(new LoginHandler()
        {
            @Override
            public void onResult(int retCode, GameUserData gameUserData)
            {
                // Success needs both retCode 0 and a non-null user record; anything else is
                // logged, reported at level 1 and returned as onFailure with code 0.
                if ((retCode == 0) && (gameUserData != null))
                {
                    LogHelper.d(TAG, "-------HMSAgent.Game.login:  user="
                            + gameUserData.getDisplayName() + "|getPlayerId:" + gameUserData.getPlayerId() + "|getTs:"
                            + gameUserData.getTs() + "|getPlayerLevel:" + gameUserData.getPlayerLevel());

                    gameUserData.getIsAuth().intValue();
                    // Only a user record that carries a game auth sign leads on to the passport
                    // request.
                    if (gameUserData.getGameAuthSign() != null)
                    {
                        String ts = gameUserData.getTs();
                        String playerId = gameUserData.getPlayerId();
                        String playerLevel = String.valueOf(gameUserData.getPlayerLevel());
                        String playerSign = gameUserData.getGameAuthSign();
                        huaweiLogin(activity, ts, playerId, playerLevel, playerSign, isAutoLogin, callback);
                    }
                }
                else
                {
                    LogHelper.e(TAG, "game login: onResult: retCode=" + retCode);

                    LoginManager.report(activity.getApplicationContext(), 1, "huawei", "retCode=" + retCode);
                    callback.onFailure(0, "huawei game login failed");
                }
            }

            // When HMS reports a login change, huaweiAuth is entered again and runs a fresh HMS
            // login with the same isAutoLogin flag and callback.
            public void onChange()
            {
                LogHelper.d(TAG, "game login: login changed!");

                huaweiAuth(activity, isAutoLogin, callback);
            }

        }, 1);
    }

    /**
     * Two timestamps travel in this request: ts from Huawei, which is sent but not signed, and the
     * local timeStamp, which is signed. The sign order is appId, playerId, playerSign, gpid,
     * gameCode, timeStamp, secret.
     */
    private static synchronized void huaweiLogin(final Activity activity, String ts, String playerId, String playerLevel,
            String playerSign, boolean isAutoLogin, final ResultCallback<Map<String, String>> callback)
    {
        // 请求发出前即设置当前的用户为华为账号登录
        UserInformation.getInstance().setThirdPlatform("huawei");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String appId = HuaweiUtils.getHuaweiAppId(activity);
        String gpid = SDKInformation.getInstance().getGpid();
        // This is the same gpid fallback as in directLogin: generate a device UUID and store it,
        // so the Huawei and anonymous logins send the same loginId on one device.
        if (StringVerifyUtil.isEmpty(gpid))
        {
            gpid = new DeviceUUIDFactory(activity).getDeviceUUID().toString();
            Games37LoginDao.getInstance().setGPId(activity, gpid);
        }

        // md5(appId+playerId+playerSign+loginId+gameCode+timeStamp+SecretKey)
        String sign = MD5Util.getMd5(appId + playerId + playerSign + gpid + gameCode + timeStamp + secretKey);

        Bundle dataBundle = new Bundle();
        dataBundle.putString("appId", appId);
        dataBundle.putString("loginId", gpid);
        dataBundle.putString("gameId", gameId);
        dataBundle.putString("gameCode", gameCode);
        dataBundle.putString("ts", ts);
        dataBundle.putString("playerId", playerId);
        dataBundle.putString("playerSign", playerSign);
        dataBundle.putString("playerLevel", playerLevel);
        dataBundle.putString("timeStamp", timeStamp);
        dataBundle.putString("sign", sign);

        RequestEntity entity = new RequestEntity(dataBundle);
        String hwLoginRequestUrl = "https://passport.example/hw_login/v2";

        NetCallback<JSONObject> hwLoginCallback = new NetCallback<JSONObject>()
        {

            @Override
            public void callbackSuccess(JSONObject result)
            {
                handleCallbackSuccess(activity, UserType.HUAWEI_TYPE, result, isAutoLogin, callback);
            }

            @Override
            public void callbackError(String errorMsg)
            {
                LoginManager.report(activity.getApplicationContext(), 2, "huawei", errorMsg);
                callback.onError(10001, errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, hwLoginRequestUrl, entity, true, hwLoginCallback);
    }

    /**
     * 处理登录请求后得到的jsonObject对象的信息
     *
     * @param activity
     * @param userType
     * @param result
     * @param isAutoLogin (是否是自动登录)
     * @param callback
     */
    private static void handleCallbackSuccess(final Activity activity, final UserType userType, JSONObject result, boolean isAutoLogin,
            final ResultCallback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, " handleCallbackSuccess userType = " + userType + " result = "
                + (result == null ? "null" : result.optInt("result") + " msg = " + result.optString("msg")));

        // result, msg, data
        int resultCode = -2;
        String msg = "";
        JSONObject dataObj = null;
        // Only result code 1 counts as success. Every other value goes to loginFailedCallback,
        // including 0, which optInt returns when the "result" field is missing.
        if (result != null)
        {
            resultCode = result.optInt("result");
            msg = result.optString("msg");
            // dataObj is null when "data" is absent or is not a JSON object; loginFailedCallback
            // then skips its error-code fallbacks.
            dataObj = result.optJSONObject("data");

            switch (resultCode)
            {
                case 1: // 正常返回
                {
                    // 记录当前以第三方账号登录（用于自动登录时显示 {}XXXX Login）
                    Games37LoginDao.getInstance().updateUserProfileInApps(activity.getApplicationContext(), userType, dataObj);
                    // The in-memory profile is set with two empty strings and the user type. Bind
                    // info is then updated before loginSuccessCallback reads the bind flags and
                    // names from Games37UserInformation.
                    Games37LoginDao.getInstance().updateUserProfileInMemory(activity.getApplicationContext(), "", "", userType);

                    // 更新解绑数据
                    Games37LoginDao.getInstance().updateUserBindInfo(activity.getApplicationContext(), userType, dataObj);

                    // 登陆成功
                    loginSuccessCallback(userType, msg, dataObj, callback);
                    break;
                }
                default: // 登录失败
                {
                    loginFailedCallback(activity, userType, msg, dataObj, isAutoLogin, callback);
                    break;
                }
            }
        }
    }

    /**
     * Copies the server fields into the upper-case keys that switchAccountCallback2Game later
     * renames. optString yields an empty string for any missing field, so every key is present in
     * the map.
     */
    private static void loginSuccessCallback(final UserType userType, final String msg, JSONObject dataObj,
            final ResultCallback<Map<String, String>> callback)
    {
        final Map<String, String> params = new HashMap<String, String>();
        String id = dataObj.optString("ID");
        String timeStamp = dataObj.optString("TIMESTAMP");
        String loginAccount = dataObj.optString("LOGIN_ACCOUNT");
        String gameToken = dataObj.optString("GAME_TOKEN");
        String loginToken = dataObj.optString("LOGIN_TOKEN");

        params.put("USER_TYPE", userType.toString());
        params.put("UID", id);
        params.put("msg", msg);
        params.put("TIMESTAMP", timeStamp);
        params.put("LOGIN_ACCOUNT", loginAccount);
        params.put("GAME_TOKEN", gameToken);
        params.put("LOGIN_TOKEN", loginToken);

        params.put("IS_BIND_GP", Games37UserInformation.getInstance().isBindGooglePlay());
        params.put("GP_NAME", Games37UserInformation.getInstance().getGpName());

        params.put("IS_BIND_FB", Games37UserInformation.getInstance().isBindFacebook());
        params.put("FB_NAME", Games37UserInformation.getInstance().getFbName());

        // SID comes straight from the reply data and is handed on to the game unchanged by
        // switchAccountCallback2Game.
        params.put("SID", dataObj.optString("SID"));

        params.put("channelId", "googlePlay");
        // Success is always reported with code 1, the code that switchAccountCallback2Game and
        // reLogin treat as a successful login.
        callback.onSuccess(1, params);
    }

    /**
     * Decides the failure path. Example: an auto-login Google reply with ERROR_CODE "1" goes to
     * handleLoginErrorCode1 when the inherited isThirdPlatLogin accepts the type. An auto-login
     * Facebook reply with "190" leads to logout and re-auth. Any manual login failure returns
     * onFailure(0, msg).
     */
    private static void loginFailedCallback(final Activity activity, final UserType userType, final String msg, JSONObject dataObj,
            final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback)
    {
        if (isAutoLogin && (dataObj != null))
        {
            String errorCode = dataObj.optString("ERROR_CODE");
            // 第三方账号自动登录返回error_code为1时，改为直接登录并登出第三方平台
            if ("1".equals(errorCode) && isThirdPlatLogin(userType))
            {
                handleLoginErrorCode1(activity, userType, isAutoLogin, callback);
            }
            else if (userType == UserType.FACEBOOK_TYPE)
            {
                // 处理Facebook登录失败
                handleFacebookRequestFailed(activity, errorCode, msg, isAutoLogin, callback);
            }
            else
            {
                // 自动登录失败，fail回调
                callback.onFailure(0, msg);
            }
        }
        else
        {
            // 手动登录，服务器返回不正确，fail回调
            callback.onFailure(0, msg);
        }
    }

    /**
     * 登录error_code为1时的处理
     *
     * @param activity
     * @param userType
     * @param isAutoLogin
     * @param callback
     */
    private static void handleLoginErrorCode1(final Activity activity, UserType userType, final boolean isAutoLogin,
            final ResultCallback<Map<String, String>> callback)
    {
        // The caller's callback is handed to directLogin, so the caller receives the anonymous
        // login's result in place of the third-party one. The platform logout runs right after
        // with a callback that ignores every outcome, and the two asynchronous steps may finish in
        // either order.
        directLogin(activity, isAutoLogin, callback);

        platformLogout(activity, userType, new ResultCallback<Map<String, String>>()
        {
            @Override
            public void onSuccess(int code, Map<String, String> map)
            {
            }

            @Override
            public void onFailure(int code, String msg)
            {
            }

            @Override
            public void onError(int code, String msg)
            {
            }
        });
    }

    /**
     * 处理自动登录时Facebook登录失败的错误码
     */
    private static void handleFacebookRequestFailed(final Activity activity, String errorCode, String msg, final boolean isAutoLogin,
            final ResultCallback<Map<String, String>> callback)
    {
        // Only the token-expiry code is retried. The Facebook session is logged out and
        // facebookAuth runs again with behaviour 1, and errors from the logout are passed on as
        // they are. Any other code returns onFailure with code 0 and the server message.
        if (FACEBOOK_TOKEN_EXPIRE_CODE.equals(errorCode))
        {
            platformLogout(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>()
            {
                @Override
                public void onSuccess(int code, Map<String, String> map)
                {
                    facebookAuth(activity, isAutoLogin, 1, callback);
                }

                @Override
                public void onFailure(int code, String errorMsg)
                {
                    callback.onFailure(code, errorMsg);
                }

                @Override
                public void onError(int code, String errorMsg)
                {
                    callback.onError(code, errorMsg);
                }
            });
        }
        else
        {
            callback.onFailure(0, msg);
        }
    }

    /**
     * 登出
     *
     * @param context  上下文对象
     * @param userType 用户类型
     * @param callback 回调
     */
    public static void logout(Context context, final UserType userType, final ResultCallback<Map<String, String>> callback)
    {
        // Local login state is cleared before the platform logout starts, so it stays cleared even
        // when the platform step then fails.
        clearLoginInfo(context);
        platformLogout(context, userType, callback);
    }

    private static void clearLoginInfo(Context context)
    {
        // Resets the in-memory user, clears the realtime login data, turns off the auto-login flag
        // and stores NULL_TYPE as the user type. doAutoLoginAction compares the stored type
        // against NULL_TYPE's string to decide whether a previous login exists.
        UserInformation.getInstance().resetUserInformation();
        Games37LoginDao.getInstance().clearRealtimeLoginData(context);
        Games37LoginDao.getInstance().setAutoLoginFlag(context, false);
        Games37LoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    /**
     * callback may be null on every branch. The Facebook and default branches answer at once with
     * code 1 and an empty map, and the default branch (anonymous, Huawei) calls no SDK at all. The
     * Google branch answers only when GPLoginProxy reports back.
     */
    public static void platformLogout(Context context, final UserType userType, final ResultCallback<Map<String, String>> callback)
    {
        final Map<String, String> params = new HashMap<String, String>();

        switch (userType)
        {
            case FACEBOOK_TYPE:
            {
                FacebookWrapper.getInstance().logoutByFB();
                if (null != callback)
                {
                    callback.onSuccess(1, params);
                }
                break;
            }
            case GOOGLE_TYPE:
            {
                // The Google branch casts context to Activity, so any caller using Google needs to
                // pass an Activity here.
                final Activity activity = (Activity) context;
                String webClientId = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
                GPLoginProxy.getInstance().logout(activity, webClientId, new GPLoginProxy.LoginCallback()
                {
                    @Override
                    public void onSuccess(Bundle data)
                    {
                        if (null != callback)
                        {
                            callback.onSuccess(1, params);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMessage)
                    {
                        if (null != callback)
                        {
                            // The proxy's code is put in front of the message in brackets, for
                            // example code 7 with message "x" becomes "[7]x".
                            callback.onFailure(code, "[" + code + "]" + errorMessage);
                        }
                    }
                });
                break;
            }
            default:
            {
                if (null != callback)
                {
                    callback.onSuccess(1, params);
                }
                break;
            }
        }
    }

    /**
     * Logs out of the platform named in the switch data, which is the account type about to be
     * used, not necessarily the one that was logged in. Only after that logout succeeds does
     * doSwitchAccountAction start the new login; logout failures and errors reach callback
     * directly.
     */
    public static void switchAccount(final Activity activity, final DataBundle dataBundle,
            final ResultCallback<Map<String, String>> callback)
    {
        platformLogout(activity, UserType.toUserType(dataBundle.getStringData(USERTYPE)),
                new ResultCallback<Map<String, String>>()
                {
                    @Override
                    public void onSuccess(int code, Map<String, String> data)
                    {
                        doSwitchAccountAction(activity, dataBundle, callback);
                    }

                    @Override
                    public void onFailure(int code, String result)
                    {
                        callback.onFailure(code, result);
                    }

                    @Override
                    public void onError(int code, String result)
                    {
                        callback.onError(code, result);
                    }
                });
    }

    /**
     * Sends a login result to the game's registered SWITCH callback and does nothing when none is
     * registered. On code 1 it renames the upper-case map keys for the game, for example
     * GAME_TOKEN becomes "sign" and UID becomes "userId". On any other code only the message is
     * sent, so ret may be null then.
     */
    public static void switchAccountCallback2Game(Activity activity, int returnCode, String msg, Map<String, String> ret)
    {
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (null != callback)
        {
            Map<String, String> switchAccountCallbackParams = new HashMap<String, String>();
            if (returnCode == 1)
            {
                switchAccountCallbackParams.put("userType", ret.get("USER_TYPE"));
                switchAccountCallbackParams.put("msg", ret.get("msg"));
                switchAccountCallbackParams.put("userId", ret.get("UID"));
                // Sign另起个参数名
                switchAccountCallbackParams.put("sign", ret.get("GAME_TOKEN"));
                switchAccountCallbackParams.put("timeStamp", ret.get("TIMESTAMP"));
                switchAccountCallbackParams.put("SID", ret.get("SID"));

                // The device type, game code and publish platform come from SDKInformation at
                // callback time, not from the login reply.
                switchAccountCallbackParams.put("device", SDKInformation.getInstance().getDeviceType());
                switchAccountCallbackParams.put("gameCode",
                        SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
                switchAccountCallbackParams.put("channelId",
                        SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));

                switchAccountCallbackParams.put("is_gp_bind",
                        Games37UserInformation.getInstance().isBindGooglePlay());
                switchAccountCallbackParams.put("gp_name", Games37UserInformation.getInstance().getGpName());
                switchAccountCallbackParams.put("is_fb_bind", Games37UserInformation.getInstance().isBindFacebook());
                switchAccountCallbackParams.put("fb_name", Games37UserInformation.getInstance().getFbName());
                callback.onResult(1, switchAccountCallbackParams);
            }
            else
            {
                switchAccountCallbackParams.put("msg", msg);
                callback.onResult(returnCode, switchAccountCallbackParams);
            }
        }
    }

    /**
     * The host Activity's onActivityResult must be forwarded here, so that both platform wrappers
     * receive the result of their sign-in screens and facebookAuth or googlePlayAuth can finish.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        GPLoginProxy.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Acts only for error code "1": it runs a manual anonymous login and reports the outcome to
     * the game through the switch-account callback. Success and failure use localized switch
     * messages, and onError passes the raw code and message on.
     */
    public static void reLogin(final Activity activity, UserType userType, String errorCode)
    {
        if ("1".equals(errorCode))
        {
            doLoginAction(activity, UserType.ANYNOMOUS_TYPE, false, new ResultCallback<Map<String, String>>()
            {
                @Override
                public void onSuccess(int code, Map<String, String> data)
                {
                    String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_success"));
                    switchAccountCallback2Game(activity, 1, msg, data);
                }

                @Override
                public void onFailure(int returnCode, String error)
                {
                    String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_fail"));
                    switchAccountCallback2Game(activity, returnCode, msg, null);
                }

                @Override
                public void onError(int code, String msg)
                {
                    switchAccountCallback2Game(activity, code, msg, null);
                }
            });
        }
    }
}
