/*
 * Opens the SDK's web pages and builds their addresses. The WebType overloads ask getParams for
 * the matching map from Games37WebParamsWrapper. getUrl then turns that map into one URL by taking
 * its "url" entry as the base and appending the rest. openWebView starts WebViewActivity with
 * extras naming the game-specific JS bridge, presenter, toolbar and content view classes.
 * getUserCenterUrl fetches the user-center address asynchronously and stores it through
 * Games37LoginDao instead of returning it.
 */
package com.lanrato.riversdk.games37.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.webview.Games37WebContentView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Games37WebViewUtils extends WebViewUtil {
    public static final String TAG = "Games37WebViewUtils";

    /**
     * JSON key of the user-center address in the response handled by getUserCenterUrl.
     */
    public static final String SDK_URL = "sdk_url";

    public static void openBrowser(Activity activity, WebType type, Bundle data) {
        String url = getUrl(activity, type, data);
        openBrowser(activity, url);
    }

    public static void openWebView(Activity activity, WebType type, Bundle data) {
        String url = getUrl(activity, type, data);
        openWebView(activity, url);
    }

    /**
     * The URL is built from type and data first. purchaseInfo is passed separately as an intent
     * extra, not in the URL.
     */
    public static void openSelectPaymentWebView(Activity activity, WebType type, PurchaseInfo purchaseInfo, Bundle data) {
        String url = getUrl(activity, type, data);
        openSelectPaymentWebView(activity, purchaseInfo, url);
    }

    public static void openSelectPaymentWebView(Activity activity, PurchaseInfo purchaseInfo, String url) {
        Bundle data = new Bundle();
        // Stored under the key Games37WebContentView defines, so the content view can read it back
        // from the intent.
        data.putSerializable(Games37WebContentView.PURCHASE_INFO, purchaseInfo);
        openWebView(activity, url, data);
    }

    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, null);
    }

    /**
     * An empty URL, which getUrl returns for an unhandled type or an empty map, is only logged,
     * and no activity starts.
     */
    public static void openWebView(Activity activity, String url, Bundle data) {
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.games37.model.Games37JSMethod");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.games37.presenter.WebViewActivityPresenter");
        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.games37.webview.Games37WebviewToolBar");
        intent.putExtra("CONTENT_VIEW_PATH", "com.lanrato.riversdk.games37.webview.Games37WebContentView");
        intent.putExtra("URL", url);
        if (data != null) {
            // Merged last, so any key in data with the same name as one of the extras above
            // replaces that extra, URL included.
            intent.putExtras(data);
        }
        activity.startActivity(intent);
    }

    /**
     * Returns null for a WebType without a case here. ACCOUNT and NOTIFICATION_FUNCTION read data;
     * the other types ignore it.
     */
    public static Map<String, Object> getParams(Activity activity, WebType type, Bundle data) {
        Map<String, Object> configParametersMap = null;
        switch (type) {
            case FAQ:
                configParametersMap = Games37WebParamsWrapper.getFAQMap(activity);
                break;
            case RECHARGE:
                configParametersMap = Games37WebParamsWrapper.getRechargeMap(activity);
                break;
            case SELECT_RECHARGE:
                configParametersMap = Games37WebParamsWrapper.getSelectChargeMap(activity);
                break;
            case BBS:
                configParametersMap = Games37WebParamsWrapper.getBBSMap(activity);
                break;
            case ACCOUNT:
                configParametersMap = Games37WebParamsWrapper.getUserCenterMap(activity, data);
                break;
            case NOTIFICATION_FUNCTION:
                configParametersMap = Games37WebParamsWrapper.getNotificationFunctionMap(activity, data);
                break;
            default:
                break;
        }
        return configParametersMap;
    }

    public static String getUrl(Activity activity, WebType type, Bundle data) {
        Map<String, Object> configParametersMap = getParams(activity, type, data);
        if (configParametersMap == null || configParametersMap.isEmpty()) {
            return "";
        }

        // Removing "url" keeps the base address from also being appended as a parameter. A map
        // without that key throws NullPointerException here.
        String baseUrl = configParametersMap.remove("url").toString();
        return parseMap2URL(baseUrl, configParametersMap);
    }

    public static String wrapperSessionRequestURL(Activity activity, WebType type, Bundle data) {
        String url = getUrl(activity, type, data);
        // The URL from getUrl becomes the forward target of a second passport login URL built by
        // the overload below.
        return wrapperSessionRequestURL(activity, url, data);
    }

    public static String wrapperSessionRequestURL(Activity activity, String forward, Bundle data) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        String language = UserInformation.getInstance().getAppLanguage();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String serverId = UserInformation.getInstance().getServerId();
        // Signed with PASSPORTKEY like the notification entry: the MD5 of account, timestamp and
        // key concatenated.
        String token = MD5Util.getMd5(loginAccount + timeStamp + secretKey);

        Map<String, Object> params = new HashMap<>();
        params.put("loginName", loginAccount);
        params.put("loginAccount", loginAccount);
        params.put("token", token);
        params.put("timeStamp", timeStamp);

        Map<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("origin", "android");
        forwardParams.put("loginAccount", loginAccount);
        forwardParams.put("language", language);
        forwardParams.put("apiLevel", Build.VERSION.SDK_INT);
        forwardParams.put("gameId", productId);
        forwardParams.put("serverId", serverId);
        // The forward parameters are encoded into the forward URL before it is nested, so they
        // travel as one value of the outer URL.
        String forwardUrl = parseMap2URL(forward, forwardParams);
        params.put("forward", forwardUrl);

        return parseMap2URL("https://passport.sdk.example/login/dirLogin", params);
    }

    /**
     * Nothing is returned. On success the "sdk_url" value is saved through Games37LoginDao, and a
     * response without that key is only logged. Failure and error responses are ignored, which
     * leaves any stored address unchanged.
     */
    public static void getUserCenterUrl(Activity activity) {
        BusinessCallUtil.getUserCenterInfo(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject obj) {
                if (obj != null) {
                    try {
                        String userCenterUrl = obj.getString(SDK_URL);
                        Games37LoginDao.getInstance().setUserCenterUrl(activity, userCenterUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "getUserCenterUrl failed msg = " + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
            }

            @Override
            public void onError(int statusCode, String message) {
            }
        });
    }

}
