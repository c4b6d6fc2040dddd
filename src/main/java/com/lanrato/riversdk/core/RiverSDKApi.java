/*
 * Turns the game's SDK calls into calls to the Games37 managers and reshapes their answers for the
 * game. Each public call wraps the game's SDKCallback in an SDKCallbackProxy bound to the
 * activity. Some calls also register the proxy in SDKCallbackInstance under SWITCH, PURCHASE or
 * WEBVIEW so another part of the SDK can answer later. Logins never answer directly: every outcome
 * installs the proxy as the SWITCH callback and goes through switchAccountCallback2Game. Failures
 * reach the game as their code with a map holding only "msg", and background requests the game
 * never hears of are only logged.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackProxy;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.games37.firebase.Games37FirebaseManager;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.login.manager.Games37BindManagerImpl;
import com.lanrato.riversdk.games37.login.manager.Games37LoginManagerImpl;
import com.lanrato.riversdk.games37.model.Games37UserInformation;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.lanrato.riversdk.games37.view.GDPRDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's facade for the game. Every call hands on to the Games37 managers, and every answer
 * reaches the game's callback through an SDKCallbackProxy, which may also show a guide dialog.
 */
public class RiverSDKApi {

    public static final String TAG = "RiverSDKApi";

    /**
     * Used only as the ptCode entry of the sqSDKInit answer.
     */
    private String mPtCode;

    public RiverSDKApi(String ptCode) {
        mPtCode = ptCode;
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // User information is initialized with the activity before the answer is built.
        Games37UserInformation.getInstance().init(activity);
        SDKInformation info = SDKInformation.getInstance();
        // gid and pid come from the SDK config's GAMECODE and PRODUCTID, channelId from the
        // manifest's RiverSDK.PublishPlatform, and device from SDKInformation.
        Map<String, String> result = new HashMap<String, String>();
        result.put("packageName", activity.getPackageName());
        result.put("gid", info.getSdkConfigMap().getStringData("GAMECODE"));
        result.put("pid", info.getSdkConfigMap().getStringData("PRODUCTID"));
        result.put("ptCode", mPtCode);
        result.put("device", info.getDeviceType());
        result.put("channelId", info.getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        // Always answers code 1; initialization has no failure path here.
        new SDKCallbackProxy(callback, activity).onResult(1, result);
    }

    /**
     * Debug tip, notification permission and launch notification, then the terms dialog when both
     * the remote and the local terms state are still 1.
     */
    public void onCreate(final Activity activity) {
        DebugController.initDebugMode(activity);
        Games37FirebaseManager.getInstance().onCreate(activity);
        // The remote config body is ignored. Success only triggers the check of the two stored
        // terms states, and a failure is only logged, so no terms dialog appears.
        BusinessCallUtil.getGameRemoteConfigStatus(activity, new LogResultCallback<JSONObject>("remote config") {
            @Override
            public void onSuccess(int code, JSONObject data) {
                if (Games37LoginDao.getInstance().getRTermsState(activity) == 1
                        && Games37LoginDao.getInstance().getLTermsState(activity) == 1) {
                    new GDPRDialog(activity).show();
                }
            }
        });
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        // All login entry points share loginCallback, so each one answers through the SWITCH
        // callback.
        Games37LoginManagerImpl.doAutoLoginAction(activity, loginCallback(activity, callback));
    }

    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        Games37LoginManagerImpl.doLoginAction(activity, UserType.ANYNOMOUS_TYPE, false, loginCallback(activity, callback));
    }

    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        Games37LoginManagerImpl.doLoginAction(activity, UserType.GOOGLE_TYPE, false, loginCallback(activity, callback));
    }

    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        Games37LoginManagerImpl.doLoginAction(activity, UserType.FACEBOOK_TYPE, false, loginCallback(activity, callback));
    }

    /**
     * The account page's switchAccount answers the SWITCH callback through
     * switchAccountCallback2Game.
     */
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // Replaces any SWITCH callback left by an earlier login, so an account switch on this page
        // answers this caller.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH,
                new SDKCallbackProxy(callback, activity));
        Bundle data = new Bundle();
        // The account page's URL comes from the login DAO.
        data.putString("url", Games37LoginDao.getInstance().getUserCenterUrl(activity));
        Games37WebViewUtils.openWebView(activity, WebViewUtil.WebType.ACCOUNT, data);
    }

    public boolean sqSDKhasLogin() {
        return UserInformation.getInstance().getLoginStatus();
    }

    public void sqSDKLogout(Activity activity, SDKCallback callback) {
        // The current user's type selects the logout path. Success passes the manager's map
        // through unchanged with code 1.
        Games37LoginManagerImpl.logout(activity, UserInformation.getInstance().getCurUserType(),
                new GameResultCallback(activity, callback) {
                    @Override
                    public void onSuccess(int code, Map<String, String> data) {
                        proxy.onResult(1, data);
                    }
                });
    }

    public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
        // Bind and unbind share bindCallback, so both answer with the same set of keys.
        Games37BindManagerImpl.bindPlatform(activity, type, bindCallback(activity, callback));
    }

    public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
        Games37BindManagerImpl.unBindPlatform(activity, type, bindCallback(activity, callback));
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
            String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setRoleId(roleId);
        purchaseInfo.setRoleName(roleName);
        purchaseInfo.setRoleLevel(roleLevel);
        purchaseInfo.setServerId(serverId);
        purchaseInfo.setProductId(productId);
        purchaseInfo.setCpOrderId(cpOrderId);
        purchaseInfo.setRemark(remark);
        // Marked as type 1 for this in-app purchase path.
        purchaseInfo.setPurchaseType(1);
        SDKCallback proxy = new SDKCallbackProxy(callback, activity);
        // The same proxy is both registered as PURCHASE and passed to the purchase, so the game
        // can be answered through either route.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, proxy);
        Games37PurchaseManagerImpl.purchase(activity, purchaseInfo, proxy);
    }

    /**
     * Answers code 1 with each sku mapped to its detail JSON text.
     */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        final SDKCallback proxy = new SDKCallbackProxy(callback, activity);
        // The GOOGLE_API_KEY entry of the SDK config goes with the request.
        String key = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        BillingApi.getInstance().requestGoogleSkuDetail(activity, key, skuList, new FunctionCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject details) {
                Map<String, String> result = new HashMap<String, String>();
                Iterator<String> keys = details.keys();
                while (keys.hasNext()) {
                    String sku = keys.next();
                    // optString gives each sku's value as text. For example, {"gem_60": {"price":
                    // "0.99"}} answers "gem_60" mapped to "{"price":"0.99"}".
                    result.put(sku, details.optString(sku));
                }
                proxy.onResult(1, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The billing failure code reaches the game unchanged.
                proxy.onResult(code, msgMap(msg));
            }
        });
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        // The ShowViewCallback is stored as WEBVIEW without a proxy, and the FAQ page opens with
        // no extra data.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        Games37WebViewUtils.openWebView(activity, WebViewUtil.WebType.FAQ, null);
    }

    /**
     * Keeps the server and role where share reward, notification routing and the account page
     * read them, then reports them to the server.
     */
    public void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName) {
        // Kept in memory and in the login DAO before the report. The report's outcome is only
        // logged, so the game gets no answer from this call.
        UserInformation.getInstance().setServerId(serverId);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        Games37LoginDao.getInstance().setRoleInfo(activity, serverId, roleId, roleName);
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, serverId, roleId, roleName,
                new LogResultCallback<JSONObject>("reportServerCode"));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the login manager receives activity results.
        Games37LoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Login answers take the map of switchAccountCallback2Game: the game's callback becomes the
     * SWITCH callback, which that method answers.
     */
    private ResultCallback<Map<String, String>> loginCallback(final Activity activity, SDKCallback callback) {
        // One proxy serves every outcome of this login.
        final SDKCallback proxy = new SDKCallbackProxy(callback, activity);
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // Before answering, the user-center URL is requested and the Firebase token upload
                // is started; the upload's result is only logged.
                Games37WebViewUtils.getUserCenterUrl(activity);
                Games37FirebaseManager.getInstance().uploadFirebaseTokenToServer(activity,
                        new LogResultCallback<String>("firebase token upload"));
                // Success is passed on as code 1 whatever code the manager gave, with the map's
                // "msg" as the message.
                answerLogin(activity, 1, data.get("msg"), data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures and errors take the same path, with null data.
                answerLogin(activity, code, msg, null);
            }

            @Override
            public void onError(int code, String msg) {
                answerLogin(activity, code, msg, null);
            }

            private void answerLogin(Activity activity, int code, String msg, Map<String, String> data) {
                // Installed at each answer so that switchAccountCallback2Game reaches this login's
                // caller even if another call changed SWITCH in the meantime.
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, proxy);
                Games37LoginManagerImpl.switchAccountCallback2Game(activity, code, msg, data);
            }
        };
    }

    private ResultCallback<Map<String, String>> bindCallback(Activity activity, SDKCallback callback) {
        return new GameResultCallback(activity, callback) {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // Copies the manager's upper-case keys into the game's names and adds the user id,
                // device and game code. A key missing from data becomes a null value.
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", data.get("msg"));
                result.put("userId", UserInformation.getInstance().getUserId());
                result.put("device", SDKInformation.getInstance().getDeviceType());
                result.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
                result.put("is_gp_bind", data.get("IS_BIND_GP"));
                result.put("gp_name", data.get("GP_NAME"));
                result.put("is_fb_bind", data.get("IS_BIND_FB"));
                result.put("fb_name", data.get("FB_NAME"));
                result.put("isLogout", data.get("ISLOGOUT"));
                proxy.onResult(1, result);
            }
        };
    }

    /**
     * Hands a failure or an error on to the game's callback with its message.
     */
    private abstract static class GameResultCallback implements ResultCallback<Map<String, String>> {
        /**
         * Built at construction; each subclass answers success through it.
         */
        final SDKCallback proxy;

        GameResultCallback(Activity activity, SDKCallback callback) {
            proxy = new SDKCallbackProxy(callback, activity);
        }

        @Override
        public void onFailure(int code, String msg) {
            proxy.onResult(code, msgMap(msg));
        }

        @Override
        public void onError(int code, String msg) {
            // Errors reach the game exactly as failures do.
            onFailure(code, msg);
        }
    }

    /**
     * For requests the game hears nothing of: the outcome is only logged under the request's name.
     */
    private static class LogResultCallback<T> implements ResultCallback<T> {
        private final String mName;

        LogResultCallback(String name) {
            mName = name;
        }

        @Override
        public void onSuccess(int code, T data) {
            LogHelper.i(TAG, mName + " success");
        }

        @Override
        public void onFailure(int code, String msg) {
            LogHelper.w(TAG, mName + " failed: " + msg);
        }

        @Override
        public void onError(int code, String msg) {
            // Errors are logged as failures.
            onFailure(code, msg);
        }
    }

    private static Map<String, String> msgMap(String msg) {
        // The failure answer holds a single "msg" entry, which may be null.
        Map<String, String> result = new HashMap<String, String>();
        result.put("msg", msg);
        return result;
    }
}
