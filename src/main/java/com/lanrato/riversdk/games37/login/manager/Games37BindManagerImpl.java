/*
 * Links and unlinks a Facebook or Google Play account for the user who is signed in, through a
 * passport server. Each public entry point first runs Games37LoginManagerImpl.platformLogout, and
 * only on its success dispatches on the user type. Binding gets tokens from the platform SDK, then
 * posts a request signed with MD5. Unbinding posts a signed request without any SDK step. Server
 * replies are checked for result 1, persisted through Games37LoginDao, and turned into a string
 * map for the caller. The shared state read and written lives in the UserInformation,
 * SDKInformation and Games37UserInformation singletons.
 */
package com.lanrato.riversdk.games37.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.manager.BindManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.model.Games37UserInformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Games37BindManagerImpl extends BindManager {
    /**
     * Log tag passed to every LogHelper call in this class.
     */
    public static final String TAG = "Games37BindManagerImpl";

    /**
     * 绑定第三方平台
     */
    public static void bindPlatform(final Activity activity, final UserType type, final ResultCallback<Map<String, String>> callback) {
        // The platform session is ended before binding, so the SDK login below starts fresh. A
        // logout failure or error reaches the caller unchanged, and no bind is tried.
        Games37LoginManagerImpl.platformLogout(activity, type, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                bind(activity, type, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    private static void bind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Only the Facebook and Google types start a flow. Any other type reaches the empty
        // default branch, and no request is made.
        switch (userType) {
            case FACEBOOK_TYPE:
                bindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                bindGooglePlay(activity, callback);
                break;
            default:
        }
    }

    private static synchronized void bindFacebook(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        // The Bundle passed to onSuccess must hold "accessToken" and "businessToken". Both are
        // forwarded to the server and both are part of the request signature.
        FacebookWrapper.getInstance().facebookLogin(activity, false, 1, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                String accessToken = data.getString("accessToken");
                String businessToken = data.getString("businessToken");
                requestServerFacebookBind(activity, accessToken, businessToken, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                // An SDK failure with an empty message is shown as the localized network error
                // text instead, so the caller always gets readable text.
                if (StringVerifyUtil.isEmpty(msg)) {
                    msg = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
                }
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                // A user cancel is reported as a failure with code -1 and a localized cancel text,
                // not as an error.
                String tips = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text"));
                callback.onFailure(-1, tips);
            }
        });
    }

    private static synchronized void bindGooglePlay(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        // The server client id comes from a string resource. ResourceUtils looks it up by name at
        // runtime, so the resource must exist in the host app.
        String serverClientId = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
        GPLoginProxy.getInstance().login(activity, serverClientId, new GPLoginProxy.LoginCallback() {
            @Override
            public void onSuccess(Bundle data) {
                // The auth code is the value signed and sent as "code". The idToken is sent in the
                // body but is not part of the signature.
                String authCode = data.getString("authCode");
                String idToken = data.getString("idToken");
                requestServerGoogleBind(activity, authCode, idToken, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    private static void requestServerGoogleBind(final Activity activity, String authCode, String idToken, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerGoogleBind");
        // Marks the global user as using the Google platform before the request is sent. This
        // happens whether or not the bind later succeeds.
        UserInformation.getInstance().setThirdPlatform("google");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();
        //Md5(loginAccount + code + gameCode + timeStamp + secretKey) 值
        String temp = loginAccount + authCode + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(temp);
        String url;
        Bundle body = new Bundle();
        body.putString("timeStamp", timeStamp);
        body.putString("idToken", idToken);
        body.putString("code", authCode); //Google Play授权码
        body.putString("loginAccount", loginAccount);
        body.putString("sign", sign);
        body.putString("loginToken", loginToken);
        body.putString("type", "1");
        body.putString("gameServerId", serverId);
        // The body field named gameId carries the configured PRODUCTID value, not GAMECODE.
        // GAMECODE is sent separately as gameCode.
        body.putString("gameId", productId);
        body.putString("gameCode", gameCode);
        url = "https://passport.example/bind_gp/v2";
        RequestEntity requestEntity = new RequestEntity(body);

        NetCallback netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindSuccess(activity, response, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String errMsg) {
                // A transport-level failure is reported through onError with the fixed code 10001.
                // A reply the server rejects goes through onFailure instead, in handleBindSuccess.
                callback.onError(10001, errMsg);
            }

        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    /*
     * Facebook 绑定接口
     */
    private static void requestServerFacebookBind(final Activity activity, String accessToken, String businessToken, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerFacebookBind");
        // Marks the global user as using the Facebook platform, in the same way the Google path
        // sets "google".
        UserInformation.getInstance().setThirdPlatform("fb");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();
        // The Facebook signature has more fields than the Google one. It covers loginAccount,
        // appId, accessToken, businessToken, gameCode, timeStamp and secretKey, joined in that
        // order with no separators.
        String temp = loginAccount + appId + accessToken + businessToken + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(temp);

        Bundle body = new Bundle();
        body.putString("timeStamp", timeStamp);
        body.putString("accessToken", accessToken);
        body.putString("businessToken", businessToken);
        body.putString("appId", appId);
        body.putString("loginAccount", loginAccount);
        body.putString("loginToken", loginToken);
        body.putString("sign", sign);

        body.putString("type", "1");
        body.putString("gameServerId", serverId);
        body.putString("gameId", productId);
        body.putString("gameCode", gameCode);

        String url;
        url = "https://passport.example/bind_fb/v2";
        RequestEntity requestEntity = new RequestEntity(body);

        NetCallback netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindSuccess(activity, response, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String errMsg) {
                callback.onError(10001, errMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    private static void handleBindSuccess(final Activity activity, JSONObject response, UserType userType, final ResultCallback<Map<String, String>> callback) {
        // optInt returns 0 when "result" is missing or not numeric, so a malformed reply counts as
        // a failure. Only an exact 1 counts as success.
        int result = response.optInt("result");
        String msg = response.optString("msg");
        // optJSONObject gives null when "data" is absent or not an object. In that case
        // createBindInfoParams returns an empty map.
        JSONObject data = response.optJSONObject("data");
        if (result == 1) {
            // Bind info is persisted first. The success map is built afterwards by reading the
            // Games37UserInformation singleton, not the reply JSON.
            Games37LoginDao.getInstance().updateUserBindInfo(activity.getApplicationContext(), userType, data);
            callback.onSuccess(1, createBindInfoParams(userType, msg, data));
        } else {
            bindFailedCallback(activity, userType, msg, data, callback);
        }
    }

    private static void bindFailedCallback(Activity activity, UserType userType, String msg, JSONObject data, final ResultCallback<Map<String, String>> callback) {
        // Server-side rejection always uses code 0 and passes the server's "msg" text straight
        // through.
        callback.onFailure(0, msg);
    }

    private static Map<String, String> createBindInfoParams(UserType userType, String msg, JSONObject data) {
        Map<String, String> map = new HashMap<>();
        // A null data object gives an empty map, so even "msg" is absent. Callers must not assume
        // any of the keys exist.
        if (data == null) {
            return map;
        }

        map.put("msg", msg);
        // The bind flags are strings. handleUnbindSuccess compares them against "1", so that is
        // the value meaning bound.
        map.put("IS_BIND_GP", Games37UserInformation.getInstance().isBindGooglePlay());
        map.put("GP_NAME", Games37UserInformation.getInstance().getGpName());
        map.put("IS_BIND_FB", Games37UserInformation.getInstance().isBindFacebook());
        map.put("FB_NAME", Games37UserInformation.getInstance().getFbName());

        return map;
    }

    /**
     * 解绑第三方平台
     */
    public static void unBindPlatform(final Activity activity, final UserType userType,
                                      final ResultCallback<Map<String, String>> callback) {
        // Unbinding follows the same rule as binding: the platform session is logged out first,
        // and a logout failure or error stops the flow.
        Games37LoginManagerImpl.platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                unbind(activity, userType, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    private static void unbind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Only the Facebook and Google types are dispatched. Any other type reaches the empty
        // default branch, and no unbind request is sent.
        switch (userType) {
            case FACEBOOK_TYPE:
                unBindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                unBindGoogle(activity, callback);
                break;
            default:
        }
    }

    /**
     * Only the endpoint differs between the Facebook and Google unbind paths. Signing and reply
     * handling are shared in requestServerUnbind.
     */
    private static void unBindFacebook(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        String url = "https://passport.example/unbind_fb/v2";
        requestServerUnbind(activity, url, UserType.FACEBOOK_TYPE, callback);
    }

    private static void unBindGoogle(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        String url = "https://passport.example/unbind_gp/v2";
        requestServerUnbind(activity, url, UserType.GOOGLE_TYPE, callback);
    }

    private static void requestServerUnbind(final Activity activity, String url, final UserType userType, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerUnbind");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // bindAccount is the stored linked account for the chosen platform. It stays "" for any
        // other type, and that empty string is then both signed and sent.
        String bindAccount = "";
        if (userType == UserType.GOOGLE_TYPE) {
            bindAccount = Games37UserInformation.getInstance().getGpAccount();
        } else if (userType == UserType.FACEBOOK_TYPE) {
            bindAccount = Games37UserInformation.getInstance().getFbAccount();
        }

        // The unbind signature is MD5 of loginAccount, bindAccount, gameCode, timeStamp and
        // secretKey. Unlike the bind requests, no "type" field is sent and the third-platform
        // value is left unchanged.
        String temp = loginAccount + bindAccount + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(temp);

        Bundle body = new Bundle();
        body.putString("timeStamp", timeStamp);
        body.putString("loginAccount", loginAccount);
        body.putString("sign", sign);
        body.putString("loginToken", loginToken);
        body.putString("bindAccount", bindAccount);
        body.putString("gameServerId", serverId);
        body.putString("gameId", productId);
        body.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(body);

        NetCallback netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                // The application context is passed on rather than the Activity, because only
                // storage updates follow.
                handleUnbindSuccess(activity.getApplicationContext(), response, userType, callback);
            }

            @Override
            public void callbackError(String errMsg) {
                // As with binding, a network failure becomes onError with code 10001.
                callback.onError(10001, errMsg);
            }

        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    private static void handleUnbindSuccess(Context context, JSONObject response, UserType userType, final ResultCallback<Map<String, String>> callback) {
        int result = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");
        if (result == 1) {
            // Stored bind info is updated from the reply before the map is built, so the returned
            // flags come from the updated singleton state.
            Games37LoginDao.getInstance().updateUserBindInfo(context, userType, data);
            Map<String, String> map = createBindInfoParams(userType, msg, data);
            boolean isBindGooglePlay = "1".equals(Games37UserInformation.getInstance().isBindGooglePlay());
            boolean isBindFacebook = "1".equals(Games37UserInformation.getInstance().isBindFacebook());

            // 如果解绑的是当前使用用户的平台，则需要退出登陆，登陆到游客用户
            // 如果解绑的不是当前已使用用户的平台，则不需要做任何调整
            if (userType == UserInformation.getInstance().getCurUserType()) {
                map.put("ISLOGOUT", "1");
                // The anonymous type is set both in memory and in Games37LoginDao, so the change
                // holds beyond the current UserInformation state.
                UserInformation.getInstance().setCurUserType(UserType.ANYNOMOUS_TYPE);
                Games37LoginDao.getInstance().setUserType(context, UserType.ANYNOMOUS_TYPE);
            } else {
                map.put("ISLOGOUT", "0");
            }

            callback.onSuccess(1, map);

        } else {
            // A rejected unbind changes no local state and reports code 0 with the server message.
            callback.onFailure(0, msg);
        }
    }

}
