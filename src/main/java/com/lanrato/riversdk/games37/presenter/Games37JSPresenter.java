/*
 * Carries out the account-center and payment actions the WebView page asks for, on behalf of
 * Games37JSMethod. Actions that answer the page parse its JSON for a callback name and a type, run
 * the work, and hand the callback name plus a Gson-built JSON reply to the BusinessCallback. Every
 * reply carries the current Google Play and Facebook binding state read from
 * Games37UserInformation. Payment actions open another screen and then close the calling WebView.
 */
package com.lanrato.riversdk.games37.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.login.manager.Games37BindManagerImpl;
import com.lanrato.riversdk.games37.login.manager.Games37LoginManagerImpl;
import com.lanrato.riversdk.games37.model.Games37JSParams;
import com.lanrato.riversdk.games37.model.Games37JSUserInfo;
import com.lanrato.riversdk.games37.model.Games37PageInfo;
import com.lanrato.riversdk.games37.model.Games37PlatBindInfo;
import com.lanrato.riversdk.games37.model.Games37UserInformation;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond constants. User and binding data are read from the
 * Games37UserInformation and Games37LoginDao singletons on each call.
 */
public class Games37JSPresenter extends IJSBusinessPresenter {

    public static final String TAG = "Games37JSPresenter";

    //提供给JS的键，解析即将跳转页面的Url
    public static final String URL = "url";
    //提供给JS的键，参数中的回调对象
    public static final String CALLBACK = "callback";
    //提供给JS的键。参数中的类型，GoogPlay和FaceBook
    public static final String TYPE = "type";

    /**
     * 提供JS调用的自己的方法
     * 应用内支付
     */
    public void RvSDKInAppPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "RvSDKInAppPurchase purchaseInfo=" + (purchaseInfo == null ? "null" : purchaseInfo.toString()));
        // Starts the Google Play purchase flow using the API key from the SDK config map, with the
        // view class given by name as a string. The WebView is then closed without waiting for the
        // purchase result.
        Games37PurchaseManagerImpl.openGooglePlayPurchase(activity, SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"), "com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView", purchaseInfo);
        closeWebView(activity);
    }

    /**
     * 提供JS调用的自己的方法
     * 第三方支付
     */
    public void openThirdPayment(Activity activity) {
        LogHelper.i(TAG, "openThirdPayment");
        // Opens a recharge-type WebView first and then closes the calling one, so the page is
        // swapped for the recharge page.
        Games37WebViewUtils.openWebView(activity, WebViewUtil.WebType.RECHARGE, null);
        closeWebView(activity);
    }

    /**
     * 提供JS调用的自己的方法
     * 打开客服中心浏览器页面
     *
     * @param params
     */
    public void openBrowser(Activity activity, String params) {
        LogHelper.i(TAG, "openBrowser params = " + params);
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(params);
            // optString gives an empty string when "url" is missing. That empty URL is still
            // wrapped with session data and opened.
            String url = jObject.optString(URL);
            Games37WebViewUtils.openBrowser(activity, Games37WebViewUtils.wrapperSessionRequestURL(activity, url, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提供JS调用的自己的方法
     * “账号中心”页面
     *
     * @param params
     */
    public void initPageInfo(Activity activity, String params, BusinessCallback businessCallback) {
        LogHelper.i(TAG, "initPageInfo params = " + params);

        // With null or empty params nothing is sent back, so the page's callback never fires.
        if (!TextUtils.isEmpty(params)) {

            List<Games37PlatBindInfo> bindInfos = new ArrayList<>();
            //Google Play 信息
            bindInfos.add(new Games37PlatBindInfo("gp", Games37UserInformation.getInstance().isBindGooglePlay(), Games37UserInformation.getInstance().getGpName()));
            //Facebook 信息
            bindInfos.add(new Games37PlatBindInfo("fb", Games37UserInformation.getInstance().isBindFacebook(), Games37UserInformation.getInstance().getFbName()));

            // Empty strings fill the first and third constructor arguments. Server id, role name,
            // user id and login account are read from Games37LoginDao using the activity.
            Games37JSUserInfo bindUserInfo = new Games37JSUserInfo("", Games37LoginDao.getInstance().getServerId(activity), "",
                    Games37LoginDao.getInstance().getRoleName(activity), Games37LoginDao.getInstance().getUserId(activity), Games37LoginDao.getInstance().getLoginAccount(activity));

            Games37PageInfo pageInfo = new Games37PageInfo(bindInfos, bindUserInfo);

            Games37JSParams jsParams = new Games37JSParams();
            jsParams.setData(pageInfo);
            // The message text is found by resource name at run time.
            jsParams.setMsg(activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_init_success")));
            // A result of "1" marks success, the same value buildPlatBindInfo receives when a bind
            // or switch succeeds.
            jsParams.setResult(String.valueOf(1));

            Gson gson = new Gson();
            String jsonParams = gson.toJson(jsParams);

            try {
                // The callback name is read only after the reply is built. If params is not valid
                // JSON, the built reply is dropped and the error is only logged.
                JSONObject jObject = new JSONObject(params);
                String callback = jObject.optString(CALLBACK);
                businessCallback.onFinished(callback, jsonParams);

            } catch (JSONException e) {
                LogHelper.e(TAG, "initPageInfo Exception = " + e);
            }

        }

    }

    /**
     * 提供JS调用的自己的方法
     * "账号中心" 绑定按钮
     *
     * @param params
     */
    public void bindAccount(Activity activity, String params, BusinessCallback businessCallback) {
        LogHelper.i(TAG, "bindAccount params=" + params);
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(params);
            String callback = jObject.optString(CALLBACK);

            // Unlike optString for the callback, getString throws when "type" is missing. Such a
            // request falls into the catch, and the page gets no reply.
            String type = jObject.getString(TYPE);
            requestBindAccount(activity, type, callback, businessCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求绑定账号
     * 绑定类型分为两种，Google Play和Facebook
     *
     * @param activity
     * @param type
     * @param callbackMethod
     * @param businessCallback
     */
    private void requestBindAccount(final Activity activity, final String type, final String callbackMethod, final BusinessCallback businessCallback) {
        //调用绑定，开启登陆流程
        UserType userType = toUserType(type);
        // toUserType turns any value other than "fb" or "gp" into NULL_TYPE, and that value is
        // passed to the bind manager as it is.
        Games37BindManagerImpl.bindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "bind error! userType = " + type + " errorMsg=" + errorMsg);
                // Error and failure both go through buildPlatBindInfo, so the page receives the
                // code as its result together with the current binding state.
                String jsParams = buildPlatBindInfo(errorCode, errorMsg);
                businessCallback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "bind failure! userType = " + type + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);
                businessCallback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> resultInfo) {
                // Only "msg" from the result map reaches the page. The binding state in the reply
                // is read again from Games37UserInformation, so it shows the new bind only if that
                // cache was updated or emptied before this callback ran.
                String msg = resultInfo.get("msg");
                //成功、平台、账号昵称...
                String jsParams = buildPlatBindInfo(1, msg);
                LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);
                businessCallback.onFinished(callbackMethod, jsParams);
            }
        });
    }

    //构建返回给JS的json数据格式
    private String buildPlatBindInfo(int result, String msg) {
        // Unlike initPageInfo, the page data here holds only bind_info and no user block.
        List<Games37PlatBindInfo> bindInfos = new ArrayList<>();
        //Google Play 信息
        bindInfos.add(new Games37PlatBindInfo("gp", Games37UserInformation.getInstance().isBindGooglePlay(), Games37UserInformation.getInstance().getGpName()));
        //Facebook 信息
        bindInfos.add(new Games37PlatBindInfo("fb", Games37UserInformation.getInstance().isBindFacebook(), Games37UserInformation.getInstance().getFbName()));

        Games37PageInfo pageInfo = new Games37PageInfo();
        pageInfo.setBind_info(bindInfos);

        Games37JSParams jsParams = new Games37JSParams();
        jsParams.setData(pageInfo);

        jsParams.setMsg(msg);
        // The result is turned into a string, so 1 becomes "1" and an error code such as -1
        // becomes "-1".
        jsParams.setResult(String.valueOf(result));

        //response:{"result":-1, "msg":"Bind failed","data": {"bind_info":[{"type":"gp","is_bind":"1","nick_name":"..."},{"type":"fb","is_bind":"1","nick_name":"..."}]}}

        return new Gson().toJson(jsParams);
    }

    /**
     * 提供JS调用的自己的方法
     * 切换账号
     *
     * @param params
     */
    public void switchAccount(Activity activity, String params, BusinessCallback businessCallback) {
        LogHelper.i(TAG, "switchAccount params = " + params);
        String callbackMethod = null;
        try {
            JSONObject jObject = new JSONObject(params);
            callbackMethod = jObject.optString(CALLBACK);
            // This uses optString, so a missing type becomes an empty string and maps to NULL_TYPE
            // rather than failing as it does in bindAccount.
            String type = jObject.optString(TYPE);
            requestSwitchAccount(activity, type, callbackMethod, businessCallback);
        } catch (Exception e) {
            // Any exception thrown while starting the switch is only logged, and the page gets no
            // reply.
            LogHelper.e(TAG, "switchAccount Exception = " + e);
        }
    }

    /**
     * 请求切换账号
     * 切换账号类型分为两种，Google Play和FaceBook
     *
     * @param activity
     * @param type
     * @param callbackMethod
     * @param businessCallback
     */
    private void requestSwitchAccount(final Activity activity, final String type, final String callbackMethod, final BusinessCallback businessCallback) {
        UserType userType = toUserType(type);
        DataBundle dataBundle = new DataBundle();
        // The user type is carried as its enum name in the DataBundle, together with a Facebook
        // login-behavior value of 1.
        dataBundle.putStringData(Games37LoginManagerImpl.USERTYPE, userType.toString());
        dataBundle.putIntData(Games37LoginManagerImpl.FB_LOGINBEHAVIOR, 1);
        Games37LoginManagerImpl.switchAccount(activity, dataBundle, new ResultCallback<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "login error! type = " + type + "statusCode = " + errorCode + " errorMsg=" + errorMsg);
                String jsParams = buildPlatBindInfo(errorCode, errorMsg);
                businessCallback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "login error! type = " + type + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                String jsParams = buildPlatBindInfo(statusCode, errorMsg);
                businessCallback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> resultInfo) {
                LogHelper.i(TAG, "login success! type = " + type);
                String msg = resultInfo.get("msg");
                //成功、平台、账号昵称...
                String jsParams = buildPlatBindInfo(1, msg);
                // The page is answered first, then the game is told about the switch, and only
                // then is the activity finished. This order lets both hear the result before the
                // WebView goes away.
                businessCallback.onFinished(callbackMethod, jsParams);
                String switchMsg = activity.getString(ResourceUtils.getStringId(activity, "d1_switch_account_success"));
                Games37LoginManagerImpl.switchAccountCallback2Game(activity, 1, switchMsg, resultInfo);

                //切换成功后关闭该页面
                if (activity != null && activity instanceof WebViewActivity) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Calling equals on the literal means a null type simply falls through to NULL_TYPE.
     */
    private UserType toUserType(String type) {
        UserType userType = UserType.NULL_TYPE;

        if ("fb".equals(type)) { //Facebook
            userType = UserType.FACEBOOK_TYPE;
        } else if ("gp".equals(type)) { //Google Play
            userType = UserType.GOOGLE_TYPE;
        }

        return userType;
    }

}
