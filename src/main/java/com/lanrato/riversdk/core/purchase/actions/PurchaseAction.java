/*
 * Launches the billing purchase flow for the chain's product id, using the order id received as
 * input. An empty order id ends the flow with code 10005 before anything is launched. A failure is
 * reported as PURCHASE_FAIL and passed to the caller. On success, the single returned purchase is
 * wrapped in a list and passed on, since that is the input form of the actions that take
 * List<Purchase>.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAction extends NameAction<String> {

    public static final String TAG = "PurchaseAction";

    public PurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, String orderId) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;
        if(StringVerifyUtil.isEmpty(orderId)) {
            LogHelper.e(TAG, "launchPurchaseFlow error! orderId is null!");
            realChain.purchaseCallback.onFailure(10005, "launchPurchaseFlow error! orderId is null!");
            return;
        }
        BillingApi.getInstance().launchPurchaseFlow(realChain.activity, realChain.purchaseInfo.getProductId(), orderId, new FunctionCallback<Purchase>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG,"purchase onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode
                        + " errorMsg = " + errorMsg);
                //上报googlePlay支付错误日志
                realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.PURCHASE_FAIL, errorMsg, realChain.purchaseInfo);
                realChain.purchaseCallback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                // A one-element list lets this purchase go through the same list-based handling as
                // the purchase list that QueryAction sends to the consume step.
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                realChain.proceed(purchases);
            }
        });
    }
}
