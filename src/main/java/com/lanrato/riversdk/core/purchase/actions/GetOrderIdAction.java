/*
 * Takes product details as input and asks the SDK server, through the presenter, for an order id
 * for the current purchase; on success the order id string is passed to the next action. A null
 * product detail ends the flow with code 10004 before any request is made. Both kinds of failure
 * are reported as GET_ORDERID_FAIL but end the flow differently: onFailure goes to the purchase
 * callback's onFailure, and onError goes to its onError with a null third argument.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

public class GetOrderIdAction extends NameAction<SkuDetails> {

    public static final String TAG = "GetOrderIdAction";

    public GetOrderIdAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, final SkuDetails skuDetails) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;

        if(skuDetails == null) {
            LogHelper.w(TAG,"getSDKOrderId request GooglePlay Server error！the skuDetails is null!");
            realChain.purchaseCallback.onFailure(10004, "request GooglePlay Server error！the skuDetails is null!");
            return;
        }

        // The request carries both the purchase info held by the chain and the product details
        // received as input.
        realChain.purchasePresenter.requestSDKServerGetOrderId(realChain.activity,
                realChain.purchaseInfo, skuDetails, new ResultCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(TAG, "getSDKOrderId onFailure[" + skuDetails.toString() + "] statusCode = "
                                + statusCode + " errorMsg = " + errorMsg);
                        realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.GET_ORDERID_FAIL, errorMsg, realChain.purchaseInfo);
                        realChain.purchaseCallback.onFailure(statusCode, errorMsg);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        LogHelper.e(TAG, "getSDKOrderId onError[" + skuDetails.toString() + "] statusCode = "
                                + statusCode + " errorMsg = " + errorMsg);
                        //上报SDK服务器获取SDKOrderId错误的日志
                        realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.GET_ORDERID_FAIL, errorMsg, realChain.purchaseInfo);
                        // onError keeps its own path to the caller's onError, so the caller can
                        // tell the two kinds of failure apart.
                        realChain.purchaseCallback.onError(statusCode, errorMsg, null);
                    }

                    @Override
                    public void onSuccess(int code, String orderId) {
                        realChain.proceed(orderId);
                    }
                });
    }
}
