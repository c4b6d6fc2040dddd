/*
 * Asks the SDK server, through the presenter, to deliver the goods for purchases, then ends or
 * redirects the purchase flow by the outcome. One request is sent for each purchase removed from a
 * working copy, and a callback acts on the flow only once that copy is empty. onFailure ends the
 * flow with the failure, and onSuccess ends it with the product id. onError collects the purchase
 * and passes the collected list to the next action instead of ending the flow.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliverAction extends NameAction<List<Purchase>>{

    public static final String TAG = "DeliverAction";

    public DeliverAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, List<Purchase> originalPurchase) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;
        // Null or empty input ends the flow with the unknown-error callback and code 10005.
        if(originalPurchase != null && originalPurchase.size() != 0) {
            final List<Purchase> purchases = new ArrayList<>();
            purchases.addAll(originalPurchase);
            // Holds the purchases whose request ended in onError; proceed hands on only this list,
            // not the input.
            final List<Purchase> failPurchase = new ArrayList<>();
            for(int i =0; i<purchases.size(); i++) {
                final Purchase purchase = purchases.remove(i);
                realChain.purchasePresenter.requestSDKServerSendGoods(realChain.activity, purchase, new ResultCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode
                                + " errorMsg = " + errorMsg);
                        //上报SDK服务器发货错误的日志
                        realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.SEND_GOOD_FAIL, errorMsg, purchase);
                        if(purchases.size() == 0) {
                            realChain.purchaseCallback.onFailure(statusCode, errorMsg);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        LogHelper.e(TAG,"devliver onError[" + purchase.toString() + "] statusCode = " + statusCode
                                + " errorMsg = " + errorMsg);
                        //上报SDK服务器发货错误的日志
                        realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.SEND_GOOD_FAIL, errorMsg, purchase);
                        failPurchase.add(purchase);
                        if(purchases.size() == 0) {
                            realChain.proceed(failPurchase);
                        }
                    }

                    @Override
                    public void onSuccess(int code, String productId) {
                        // The first-purchase report is sent on every success, before the
                        // empty-copy check. The result map, whose single key productId holds the
                        // id the server returned, is built only when the copy is empty.
                        realChain.purchasePresenter.reportFirstPurchase(realChain.activity.getApplicationContext());
                        if (purchases.size() == 0) {
                            Map<String,Object> resData = new HashMap<>();
                            resData.put("productId", productId);
                            realChain.purchaseCallback.onSuccess(resData);
                        }
                    }
                });
            }
        }else {
            LogHelper.e(TAG,"deliver error! the originalPurchase is empty!");
            unKnownErrorCallback(10005, realChain.purchaseCallback);
        }
    }

}
