/*
 * Sends game-account events to backend services: server and role entry, third-party payment
 * availability, remote config, terms consent, user-centre data, push tokens, notification clicks
 * and share rewards. Each method reads keys from the SDKInformation config map and the account
 * from UserInformation, often signs a timestamped string with MD5, wraps a Bundle in a
 * RequestEntity and passes it to the DoRequestUtil singleton. Its NetCallback maps the JSON reply
 * onto the caller's ResultCallback: "result" 1 goes to onSuccess, other values to onFailure or
 * onError, and transport errors to onError with 10001. Config and login state must be set before
 * calling.
 */
package com.lanrato.riversdk.games37.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

import org.json.JSONObject;

/**
 * Holds only static methods and constants, with no instance state, so every call re-reads the
 * shared singletons at the moment it runs.
 */
public class BusinessCallUtil {

    public static final String TAG = "BusinessCallUtil";

    // 分享奖励
    public static final String FB_SHARE="fb_share";
    /**
     * Sent as the "action" field by getUserCenterInfo; getShareReward sends FB_SHARE to the same
     * execute endpoint, so the action string alone selects which server operation runs.
     */
    public static final String GET_SDK_PARAM="get_sdk_param";

    /**
     * 传递服务器ID以及角色信息给服务端 After successfully enter the server and get role info, should report the code here.
     *
     * @param serverCode 服务器code或服务器ID
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param callback   请求回调
     */
    public static void reportServerCodeAndRoleInfo(final Activity activity, String serverCode,
                                                   String roleId, String roleName,
                                                   final ResultCallback<JSONObject> callback) {
        // String concatenation turns any null argument into the text "null" in this log line.
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode
                + " roleId=" + roleId
                + " roleName=" + roleName);

        // The account is read once here because it is both part of the sign and sent as loginName,
        // and both uses must carry the same value.
        String loginName = UserInformation.getInstance().getLoginAccount();
        // One timestamp feeds both the sign and the timeStamp field, so the server can recompute
        // the same hash from the fields it receives.
        String timeStamp = CommonUtils.getSystemTimeMillis();

        // The secret key only enters the sign; it is never put into the bundle.
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // The sign input is loginName + timeStamp + secretKey joined with no separators, in this
        // order; for account "acc", timestamp "123" and key "k" the hashed string is "acc123k".
        // Reordering the appends changes the hash the server must match.
        StringBuilder signStr = new StringBuilder();
        signStr.append(loginName)
                .append(timeStamp)
                .append(secretKey);
        String sign = MD5Util.getMd5(signStr.toString());

        // Keys are the server's parameter names; this endpoint takes the server as "gameServerId",
        // while doGetThirdPaymentStatus sends it as "serverId".
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity requestEntity = new RequestEntity(bundle);
        // Runs once DoRequestUtil has a reply or an error, and translates it into the caller's
        // ResultCallback.
        NetCallback<JSONObject> mCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:"
                        + (result == null ? "null" : result.toString()));

                // A null reply is only logged: neither onSuccess nor onFailure of the caller runs
                // for it.
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // Only result 1 counts as success; a missing "result" key reads as 0 through
                    // optInt and lands in the failure branch.
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        // Passes the "data" object, which is null when the reply has no JSON
                        // object under that key.
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        // Server-side refusal always reports code 0 with the reply's "msg", which
                        // optString turns into an empty string when absent.
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + msg);
                // Transport errors use code 10001, distinct from the 0 of a server refusal, so
                // callers can tell the two apart.
                callback.onError(10001, msg);
            }
        };
        String url = "https://account.example/add_server";
        // Uses the overload without a loading flag, unlike the later POST calls, which pass one
        // explicitly.
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, mCallback);
    }

    /**
     * 获取第三方支付是否可用接口
     *
     * @param serverId  服务器ID
     * @param productId 充值金额或产品ID
     * @param roleId    角色Id
     * @param roleName  角色名称
     * @param callback  结果回调
     */
    public static void doGetThirdPaymentStatus(final Activity activity, String serverId, String productId, String roleId, String roleName,
                                               String roleLevel, boolean isShowLoading, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId + " productId = " + productId + " roleId = " + roleId +
                " roleName = " + roleName + " roleLevel:" + roleLevel);

        // As before, one timestamp serves both the sign and the timeStamp field.
        String timeStamp = CommonUtils.getSystemTimeMillis();

        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // Device type and network type enter the sign but are not fields of the bundle.
        String deviceType = SDKInformation.getInstance().getDeviceType();

        // The order is secretKey, gameId, serverId, roleLevel, deviceType, netType, productId,
        // timeStamp with no separators; key "k", game "7", server "s1", level "10", device "d",
        // net "n", product "p", time "123" give "k7s110dnp123". roleId and roleName are sent but
        // not signed.
        StringBuilder signStr = new StringBuilder();
        signStr.append(secretKey).append(gameId).append(serverId).append(roleLevel).append(deviceType).append(SDKInformation.getInstance().getNetType())
                .append(productId).append(timeStamp);
        String sign = MD5Util.getMd5(signStr.toString());

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("serverId", serverId);
        bundle.putString("productId", productId);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> mCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:"
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // data is read before the branch but is passed on only when result is 1; the
                    // failure path forwards just msg.
                    JSONObject data = result.optJSONObject("data");
                    if (resultCode == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + msg);
                callback.onError(10001, msg);
            }
        };

        String url = "https://shop.example/en/isMobileOpen2";
        // isShowLoading is passed straight through to DoRequestUtil, so the caller controls it per
        // request.
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, isShowLoading, mCallback);
    }

    /**
     * @param activity 上下文
     * @param callback   结果回调
     */
    public static void getGameRemoteConfigStatus(final Activity activity, final ResultCallback<JSONObject> callback) {
        // One timestamp again feeds both the sign and the field.
        String timeStamp = CommonUtils.getSystemTimeMillis();

        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // Sign input is gameId + gameCode + timeStamp + secretKey; "7", "g", "123", "k" hash the
        // string "7g123k". reportGameGDPRStatus builds its sign the same way.
        StringBuilder signStr = new StringBuilder();
        signStr.append(gameId).append(gameCode).append(timeStamp).append(secretKey);
        String sign = MD5Util.getMd5(signStr.toString());

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> mCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getGameRemoteConfigStatus callbackSuccess result:"
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject data = result.optJSONObject("data");
                    if (resultCode == 1) {
                        int rTermsState=data == null ? 0 : data.optInt("ANDROID_TERMS_STATE");
                        // The terms state is stored before onSuccess runs, so the caller's
                        // callback can already read the new value. It is 0 when "data" or its
                        // "ANDROID_TERMS_STATE" is absent.
                        Games37LoginDao.getInstance().setRTermsState(activity,rTermsState);

                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + msg);
                callback.onError(10001, msg);
            }
        };

        String url = "https://account.example/get_config";
        // The loading flag is fixed to false for this request.
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, mCallback);
    }

    /**
     * @param context  上下文
     * @param term     条款状态
     */
    public static void reportGameGDPRStatus(final Context context, String term, final ResultCallback<JSONObject> callback) {
        // Same timestamp, config keys and sign recipe as getGameRemoteConfigStatus.
        String timeStamp = CommonUtils.getSystemTimeMillis();

        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        StringBuilder signStr = new StringBuilder();
        signStr.append(gameId).append(gameCode).append(timeStamp).append(secretKey);
        // The "terms" value put below is sent but does not enter the sign.
        String sign = MD5Util.getMd5(signStr.toString());

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("terms", term);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);
        // Same reply mapping as the other signed calls, with nothing stored locally on success.
        NetCallback<JSONObject> mCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "reportGameGDPRStatus callbackSuccess result:"
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject data = result.optJSONObject("data");
                    if (resultCode == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportGameGDPRStatus error :" + msg);
                callback.onError(10001, msg);
            }

        };
        String url = "https://account.example/terms_info";
        // Takes a Context rather than an Activity and passes it straight to DoRequestUtil, with
        // the loading flag fixed to false.
        DoRequestUtil.getInstance().doPostRequest(context, url, requestEntity, false, mCallback);
    }

    /**
     * 获取用户中心信息
     *
     * @param callback 结果回调
     */
    public static void getUserCenterInfo(final Activity activity, final ResultCallback<JSONObject> callback) {
        // No timestamp or sign is built here; the game is identified by "game_id", the underscore
        // form used by the execute endpoint.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);

        // params
        JSONObject params = new JSONObject();
        // JSONObject.put with a null value leaves that key out, so a missing account yields params
        // without "user"; any exception is swallowed and whatever was already added is still sent.
        try {
            params.put("device", SDKInformation.getInstance().getDeviceType());
            params.put("user", UserInformation.getInstance().getLoginAccount());
        } catch (Exception ignored) {
        }

        // The nested parameters travel as a single JSON string field beside the action name.
        bundle.putString("params", params.toString());
        bundle.putString("action", GET_SDK_PARAM);

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getUserCenterInfo[url = get_sdk_param] result = "
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // Unlike the signed endpoints, failure forwards the server's own "code" (0 if
                    // absent) instead of a fixed 0.
                    int code = result.optInt("code");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "getUserCenterInfo[action = get_sdk_param] callbackSuccess!");
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getUserCenterInfo[action = get_sdk_param] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }

                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getUserCenterInfo[action = get_sdk_param] callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }
        };

        RequestEntity entity = new RequestEntity(bundle);
        String riverSdkCenterUrl = "https://messaging.example/river_sdk/execute";
        // Sent as a GET, passing the application context rather than the activity itself.
        DoRequestUtil.getInstance().doGetRequest(activity.getApplicationContext(), riverSdkCenterUrl, entity, netCallback);
    }

    /**
     * 上传Firebase Token 到服务器
     *
     * @param activity      上下文
     * @param firebaseToken firebaseToken
     * @param callback      结果回调
     */
    public static void uploadFirebaseTokenToServer(final Activity activity, final String firebaseToken,
                                                   final ResultCallback<String> callback) {
        LogHelper.i(TAG, "uploadTokenToServer");

        // Only PRODUCTID from the config map is sent; this endpoint receives no timestamp or sign.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        String account = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        // The sender id is looked up as a string resource by name at runtime and sent as
        // firebaseProjectId.
        String firebaseSenderId = activity.getString(ResourceUtils.getStringId(activity, "gcm_defaultSenderId"));

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("loginAccount", account);
        // The platform is a fixed literal here, not the device type read by the other methods.
        bundle.putString("devicePlate", "android");//设备平台
        bundle.putString("firebaseToken", firebaseToken);
        bundle.putString("userId", userId);
        bundle.putString("firebaseProjectId", firebaseSenderId);

        RequestEntity requestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> mCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:"
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    result.optJSONObject("data");
                    if (resultCode == 1) {
                        // The token is stored locally only after the server accepts it, so a
                        // refused or failed upload never calls setFirebaseToken.
                        FirebaseDao firebaseDao = new FirebaseDao();
                        firebaseDao.setFirebaseToken(activity, firebaseToken);
                        // Success returns the server's msg string, because this callback is typed
                        // on String rather than JSONObject.
                        callback.onSuccess(1, msg);
                    } else {
                        // Refusal goes to onError with 0, not to onFailure; only the code (0
                        // versus 10001) separates it from a transport error.
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + msg);
                callback.onError(10001, msg);
            }
        };

        String url = "https://messaging.example/game_message/collect_token";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, mCallback);
    }


    /**
     * 统计用户点击配置推送消息数
     *
     * @param activity 上下文
     * @param sendId   推送ID
     * @param callback 结果回调
     */
    public static void statisticNotificationClick(final Activity activity, String sendId, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "statisticNotificationClick");

        // Only the push send id is sent, under "SEND_ID", with no game id, account or sign.
        Bundle bundle = new Bundle();
        bundle.putString("SEND_ID", sendId);

        RequestEntity requestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> mCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:"
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    result.optJSONObject("data");
                    if (resultCode == 1) {
                        // Same mapping as the token upload: msg on success, onError with 0 on
                        // refusal.
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + msg);
                callback.onError(10001, msg);
            }
        };

        String url = "https://messaging.example/game_message/open_times";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, mCallback);
    }

    /**
     * 获取Facebook分享的奖励
     */
    public static void getShareReward(final Context context, final ResultCallback<JSONObject> callback) {
        // Same execute endpoint and request shape as getUserCenterInfo, differing in the action
        // name and the added role fields.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);

        // params
        JSONObject params = new JSONObject();
        try {
            params.put("device", SDKInformation.getInstance().getDeviceType());
            params.put("user", UserInformation.getInstance().getLoginAccount());
            // Role name, id, level and server id are read from Games37LoginDao with this context;
            // a null getter result leaves its key out of params.
            params.put("role_name",Games37LoginDao.getInstance().getRoleName(context));
            params.put("role_id",Games37LoginDao.getInstance().getRoleId(context));
            params.put("role_level",Games37LoginDao.getInstance().getRoleLevel(context));
            params.put("sid",Games37LoginDao.getInstance().getServerId(context));
        } catch (Exception ignored) {
        }

        bundle.putString("params", params.toString());
        bundle.putString("action", FB_SHARE);

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = get_sdk_param] result = "
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // As in getUserCenterInfo, the server's "code" is forwarded on failure, 0 when
                    // the key is absent.
                    int code = result.optInt("code");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }

                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }
        };

        RequestEntity entity = new RequestEntity(bundle);
        String riverSdkCenterUrl = "https://messaging.example/river_sdk/execute";
        // GET on the execute endpoint, using the application context taken from the given context.
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), riverSdkCenterUrl, entity, netCallback);
    }

}
