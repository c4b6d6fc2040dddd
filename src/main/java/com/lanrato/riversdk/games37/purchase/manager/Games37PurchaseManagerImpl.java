/*
 * Runs the Games37 in-app purchase flow and its order and delivery calls to the store server.
 * purchase checks the login and saves the purchase info. Huawei builds then go to a Huawei pay
 * activity. Other builds go either to a payment-choice web view or straight to the Google Play
 * purchase view, depending on a third-payment flag kept in the Games37PurchaseDao singleton and
 * refreshed from the server on each purchase. getSDKOrderId, purchaseFinished and getHuaweiOrderId
 * each post a request and map a non-null JSON answer onto a ResultCallback: result 1 is success,
 * any other value is failure with code 0, and a transport error gives code 10001.
 */
package com.lanrato.riversdk.games37.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.huawei.activity.HuaweiPayActivity;
import com.lanrato.riversdk.core.purchase.huawei.utils.HuaweiUtils;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.games37.purchase.dao.Games37PurchaseDao;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.huawei.android.hms.agent.pay.PaySignUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Games37PurchaseManagerImpl extends PurchaseManager {

    public static final String TAG = "Games37PurchaseManagerImpl";


    /**
     * 常规支付入口
     */
    public static void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback sdkCallback) {

        // purchaseInfo must be non-null, since toString is called before any check.
        LogHelper.i(TAG, "purchase info = " + purchaseInfo.toString());

        // 是否登录
        if (!UserInformation.getInstance().getLoginStatus()) {
            // Without a login the callback gets code 2 with a localized message under "msg", and
            // nothing is saved or opened.
            LogHelper.w(TAG, "sqSDKInAppPurchase error msg = not login!");
            Map<String, String> returnMap = new HashMap<>();
            String retryMsg = activity.getString(ResourceUtils.getStringId(activity, "d1_toast_login_info"));
            returnMap.put("msg", retryMsg);

            sdkCallback.onResult(2, returnMap);
            return;
        }

        // 设置支付信息
        savePurchaseInfo(activity, purchaseInfo);

        // 华为渠道走华为支付
        if ("huawei".equals(SDKInformation.getInstance().getMetaDataBundle()
                .getStringData("RiverSDK.PublishPlatform"))) {
            // The platform comes from the metadata key RiverSDK.PublishPlatform, and only the
            // exact value "huawei" takes this branch. Here the third-payment flag is neither read
            // nor refreshed.
            openHuaweiPayActivity(activity, purchaseInfo);
        } else {
            // The stored flag decides this purchase, and the getThirdPaymentStatus call that
            // follows only updates it, so a changed server answer takes effect on the next
            // purchase. With the flag set, the choice web view opens first and the refresh runs
            // with showLoading false. Without it, the refresh runs with showLoading true and the
            // Google Play view opens.
            if (Games37PurchaseDao.getInstance().getThirdPaymentStatus(activity)) {
                showChooseRechargeModeDialog(activity, purchaseInfo);
                getThirdPaymentStatus(activity, false,  purchaseInfo);
            } else {
                getThirdPaymentStatus(activity, true,  purchaseInfo);
                openPurchaseActivity(activity, purchaseInfo);
            }
        }
    }

    /**
     * Asks the server about third-party payment for this role and product and stores the outcome
     * in the DAO. It stores true only on onSuccess and false on both failure and error, so any
     * failed call turns the choice web view off for the next purchase.
     */
    public static void getThirdPaymentStatus(final Activity activity, boolean showLoading, final PurchaseInfo purchaseInfo) {

        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(),
                purchaseInfo.getProductId(), purchaseInfo.getRoleId(), purchaseInfo.getRoleName(),
                purchaseInfo.getRoleLevel(), showLoading, new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject result) {

                        Games37PurchaseDao.getInstance().setThirdPaymentStatus(activity, true);
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                        Games37PurchaseDao.getInstance().setThirdPaymentStatus(activity, false);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {

                        Games37PurchaseDao.getInstance().setThirdPaymentStatus(activity, false);
                    }
                });
    }

    /**
     * The view is named by a fully qualified class-name string, so moving or renaming
     * Games37PurchaseView must be matched here.
     */
    private static void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        String googleKey = SDKInformation.getInstance().getSdkConfigMap().getStringData(
                "GOOGLE_API_KEY");
        String viewClassPath = "com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView";
        openGooglePlayPurchase(activity, googleKey, viewClassPath, purchaseInfo);
    }

    /**
     * 打开华为支付页面
     */
    private static void openHuaweiPayActivity(Activity activity, PurchaseInfo purchaseInfo) {
        // If the activity is not valid, nothing starts and no callback is made.
        if (CommonUtils.isValidActivity(activity)) {
            Intent intent = new Intent(activity, HuaweiPayActivity.class);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            // As with the Google Play view, the Huawei view class is given by name and must match
            // the real class path.
            intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.games37.purchase.view.Games37HuaweiPurchaseView");
            activity.startActivity(intent);
        }

    }

    private static void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchase) {
        LogHelper.i(TAG, "showChooseRechargeModeDialog");

        Games37WebViewUtils.openSelectPaymentWebView(activity, WebViewUtil.WebType.SELECT_RECHARGE,
                purchase, null);
    }

    /**
     * Requests a store order id for a Google Play product. The price is sent in micro-units of the
     * SKU's currency, for example "990000" with "USD" for a 0.99 USD item. It goes together with
     * the login account, the config values PRODUCTID and GAMECODE, and the role fields from
     * purchaseInfo.
     */
    public static void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final ResultCallback<String> callback) {
        LogHelper.d(TAG,"getOrderId skuDetails:" + skuDetails);
        //请求订单号
        String currencyCode = skuDetails.getCurrencyCode();
        String priceAmountMicros = skuDetails.getPriceMicros();

        String timestampStr = CommonUtils.getSystemTimeMillis();

        String userId = UserInformation.getInstance().getUserId();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        //sign = MD5(secret + game_id + server_id + login_account + product_id + order_id + local_money + local_currency + timeStamp)//secret 为游戏密钥
        String equSign = secretKey + gameId + purchaseInfo.getServerId() + loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + priceAmountMicros + currencyCode + timestampStr;
        // The MD5 covers secret key, game id, server id, login account, product id, CP order id,
        // price micros, currency and timestamp, concatenated with no separators in exactly that
        // order. The same values and timestamp go into params, so a change on one side must be
        // made on the other. The secret key is only hashed and is not put into params.
        String sign = MD5Util.getMd5(equSign);

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("roleName", purchaseInfo.getRoleName());
        params.putString("userId", userId);
        params.putString("remark", purchaseInfo.getRemark());
        params.putString("gameCode", gameCode);
        params.putString("roleId", purchaseInfo.getRoleId());
        params.putString("loginAccount", loginAccount);
        params.putString("localMoney", priceAmountMicros);
        params.putString("localCurrency", currencyCode);
        params.putString("timeStamp", timestampStr);
        params.putString("productId", purchaseInfo.getProductId());
        params.putString("serverId", purchaseInfo.getServerId());
        params.putString("roleLevel", purchaseInfo.getRoleLevel());
        params.putString("cpOrderId", purchaseInfo.getCpOrderId());
        params.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(params);

        String url = "https://mstore.gameshop.example/en/google_play/submit";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A null body reaches no callback at all, so the caller gets no answer.
                if (null != result) {
                    int states = result.optInt("result");
                    String msg = result.optString("msg");
                    if (states == 1) {    //成功
                        JSONObject dataJson = result.optJSONObject("data");
                        // The order id is read from data.orderId. optString yields an empty string
                        // if the key is absent, and that still counts as success.
                        String sdkOrderId = dataJson.optString("orderId");

                        callback.onSuccess(1,sdkOrderId);
                    } else {   //失败
                        callback.onFailure(0,msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                // Transport errors report code 10001 with the network layer's message.
                callback.onError(10001,errorMsg);
            }

        });
    }


    /**
     * Posts a delivery request that the caller has already built and signed (see
     * getDeliverParams). When the server's result is 1, it reports the purchase's SKU as the
     * success value.
     */
    public static void purchaseFinished(Activity activity, Purchase purchase,RequestEntity requestEntity, final ResultCallback<String> callback){
        LogHelper.d(TAG,"purchaseFinished purchase:" + purchase);
        //发送订单信息给服务器验证
        String url = "https://mstore.gameshop.example/en/google_play/callback";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity,false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (null != result) {
                    int states = result.optInt("result");
                    String msg = result.optString("msg");
                    if (states == 1) {    //成功
                        callback.onSuccess(1,purchase.getSku());
                    } else {   //失败
                        callback.onFailure(0,msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                if(null != callback){
                    callback.onError(10001,errorMsg);
                }
            }

        });
    }

    /**
     * Requests a Huawei order from the store server. If productNo or priceStr is null, it logs and
     * returns without calling the callback. productNo is only null-checked and is not put into the
     * request.
     */
    public static void getHuaweiOrderId(Activity activity, PurchaseInfo purchaseInfo, String productNo, String priceStr, final ResultCallback<JSONObject> callback){
        if(null == productNo || null == priceStr){
            LogHelper.w(TAG,"productNo or price is null!");
            return;
        }

        String currency = "";
        String localMoney = "";
        // priceStr is split on whitespace into currency and then amount, so "USD 0.99" gives
        // currency "USD" and localMoney "0.99". A single token leaves both empty, and any tokens
        // past the second are ignored.
        String[] returnStr = priceStr.split("\\s+");
        if (returnStr != null && returnStr.length > 1) {
            currency = returnStr[0];
            localMoney = returnStr[1];
        }

        String timestampStr = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String huaweiAppId = HuaweiUtils.getHuaweiAppId(activity);
        String huaweiCpId = HuaweiUtils.getHuaweiCpId(activity);
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle params = new Bundle();
        params.putString("loginAccount", loginAccount);
        params.putString("localMoney", localMoney);
        params.putString("localCurrency", currency);
        params.putString("timeStamp", timestampStr);
        params.putString("gameId", gameId);
        params.putString("applicationID", huaweiAppId);
        params.putString("merchantId", huaweiCpId); // 华为CPID
        params.putString("sdkChannel", "1");
        params.putString("urlVer", "2");
        params.putString("gameCode", gameCode);
        params.putString("serverId", purchaseInfo.getServerId()); // 角色所在区服的id
        params.putString("roleId", purchaseInfo.getRoleId());     // 角色id
        params.putString("roleLevel", purchaseInfo.getRoleLevel()); // 角色等级
        params.putString("cpOrderId", purchaseInfo.getCpOrderId()); // 游戏订单号
        params.putString("roleName", purchaseInfo.getRoleName());    // 角色名
        params.putString("productId", purchaseInfo.getProductId()); // 商品id
        params.putString("remark", purchaseInfo.getRemark());

        HashMap requestEntity = new RequestEntity(params);
        // PaySignUtil.getSignature takes the filled map and the secret key, and its result
        // replaces requestEntity. If it throws IOException, the trace is printed and the map built
        // above is posted as it stands.
        try {
            //生成签名
            requestEntity = PaySignUtil.getSignature(requestEntity,secretKey);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //服务器生成订单信息接口
        String url = "https://mstore.gameshop.example/en/hms/submit";
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (null != result) {
                    int states = result.optInt("result");
                    String msg = result.optString("msg");

                    if (states == 1) {    //成功
                        JSONObject data = result.optJSONObject("data");
                        // data is null when the answer has no data object, and it is passed on
                        // unchanged.
                        callback.onSuccess(1,data);
                    } else {   //失败
                        callback.onFailure(0,msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onError(10001,errorMsg);

            }
        };
        // Unlike the Google Play calls, this uses the doPostRequest overload that has no loading
        // flag.
        DoRequestUtil.getInstance().doPostRequest(activity,url,requestEntity,netCallback);

    }

}
