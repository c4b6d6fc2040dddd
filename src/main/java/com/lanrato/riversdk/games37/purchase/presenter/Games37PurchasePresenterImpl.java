/*
 * Builds and sends the Games37 Google Play order and delivery requests through
 * Games37PurchaseManagerImpl, each in two forms. One form passes a ResultCallback straight
 * through; the other adapts the result to a BasePurchasePresenter.PurchaseCallback map.
 * getDeliverParams signs the purchase data and returns it with a "url" entry, which both delivery
 * methods remove before posting. On success and on error, the PurchaseCallback delivery form also
 * hands back the purchase, the posted request and the callback URL, so the caller receives what
 * was posted and where.
 */
package com.lanrato.riversdk.games37.purchase.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.games37.purchase.dao.Games37PurchaseDao;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class Games37PurchasePresenterImpl extends PurchasePresenter {

    public static final String TAG = "Games37PurchasePresenterImpl";

    public Games37PurchasePresenterImpl() {
        // The inherited mPurchaseDao then holds the same singleton whose third-payment flag the
        // manager reads and writes.
        mPurchaseDao = Games37PurchaseDao.getInstance();
    }

    /**
     * 请求SDK服务器生成订单号
     */
    @Override
    public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final BasePurchasePresenter.PurchaseCallback purchaseCallback) {
        // If either argument is null, it logs and returns without calling purchaseCallback.
        if (null == purchaseInfo || null == skuDetails) {
            LogHelper.w(TAG, "purchaseInfo or skuDetails is null!");
            return;
        }
        // On success the order id is passed on under the key "orderId". Errors carry a null extra
        // map, and failures carry only code and message.
        Games37PurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                if(null != purchaseCallback){
                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("orderId", result);
                    purchaseCallback.onSuccess(resultMap);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if(null != purchaseCallback){
                    purchaseCallback.onError(code, errorMsg,null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(null != purchaseCallback){
                    purchaseCallback.onFailure(code,msg);
                }
            }
        });
    }

    /**
     * The action chain's form of the order request: the order id is the result.
     */
    @Override
    public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, ResultCallback<String> callback) {
        Games37PurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, callback);
    }

    /**
     * The action chain's form of the delivery request: the server's answer goes to the callback as is.
     */
    @Override
    public void requestSDKServerSendGoods(Activity activity, Purchase purchase, ResultCallback<String> callback) {
        RequestEntity requestEntity = getDeliverParams(purchase);
        // The url entry is removed so it is not posted as a request parameter; purchaseFinished
        // posts to its own fixed address.
        requestEntity.remove("url");
        Games37PurchaseManagerImpl.purchaseFinished(activity, purchase, requestEntity, callback);
    }

    /**
     * The signed delivery request, with "url" set to the address that purchaseFinished posts it to.
     */
    @Override
    public RequestEntity getDeliverParams(Purchase purchase) {
        // One timestamp goes into both the signature and the timeStamp parameter, so the two
        // always match.
        final String timestampStr = CommonUtils.getSystemTimeMillis();
        final String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        final String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        final String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        //sign = MD5(secret + purchaseData + dataSignature + orderId + timeStamp)
        //secret 为游戏密钥
        String equSign = secretKey + purchase.getOriginalJson() + purchase.getSignature() + purchase.getDeveloperPayload() + timestampStr;
        // The MD5 covers secret key, original purchase JSON, purchase signature, developer payload
        // and timestamp, concatenated in that order. The developer payload is also sent under
        // orderId.
        String sign = MD5Util.getMd5(equSign);
        Bundle params = new Bundle();
        params.putString("gameId",gameId);
        params.putString("productId",purchase.getSku());
        params.putString("timeStamp",timestampStr);
        params.putString("sign", sign);
        params.putString("purchaseData",purchase.getOriginalJson());
        params.putString("dataSignature",purchase.getSignature());
        params.putString("orderId", purchase.getDeveloperPayload());      // 订单号
        params.putString("gameCode", gameCode);                           // 游戏代码
        // retry is "0" for every request built here.
        params.putString("retry", "0");
        final RequestEntity requestEntity = new RequestEntity(params);
        // This is the same address purchaseFinished posts to and getCallbackParams returns as
        // RESUPPLY_URL.
        requestEntity.put("url", "https://mstore.gameshop.example/en/google_play/callback");
        return requestEntity;
    }

    /**
     * 请求SDK服务器发货
     */
    @Override
    public void requestSDKServerSendGoods(final Activity activity, final Purchase purchase, final BasePurchasePresenter.PurchaseCallback purchaseCallback) {
        final RequestEntity requestEntity = getDeliverParams(purchase);
        // Removing url changes the very entity that the callbacks later return under
        // REQUESTENTITY, so the returned entity has no url entry.
        requestEntity.remove("url");
        //请求服务器发货
        Games37PurchaseManagerImpl.purchaseFinished(activity, purchase, requestEntity, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                if(null != purchaseCallback){
                    // The map from getCallbackParams goes out on both success and error. A failure
                    // (a result other than 1) passes no map.
                    purchaseCallback.onSuccess(getCallbackParams(purchase, requestEntity));
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if(null != purchaseCallback){
                    //服务器请求错误，保留请求参数
                    purchaseCallback.onError(code, errorMsg,getCallbackParams(purchase, requestEntity));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(null != purchaseCallback){
                    purchaseCallback.onFailure(code,msg);
                }
            }
        });
    }

    /**
     * Packs the fixed callback URL, the Purchase and the request entity under the keys
     * RESUPPLY_URL, PURCHASE_INFO and REQUESTENTITY. Each call builds a new map around the same
     * Purchase and entity objects.
     */
    private Map<String, Object> getCallbackParams(Purchase purchase, RequestEntity requestEntity){
        Map<String,Object> returnMap = new HashMap<>();
        returnMap.put("RESUPPLY_URL", "https://mstore.gameshop.example/en/google_play/callback");
        returnMap.put("PURCHASE_INFO", purchase);
        returnMap.put("REQUESTENTITY", requestEntity);

        return returnMap;
    }


}
