/*
 * Starts a subscription purchase through BillingApi for the product held in the chain's purchase
 * info, tagged with the given order id. On billing success the single Purchase is wrapped in a
 * list and handed to the next action through chain.proceed. On billing failure it logs, reports
 * PURCHASE_FAIL through the presenter and passes the status to the purchase callback, which ends
 * the chain. An empty order id fails at once with code 10005 and billing is never contacted.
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

/**
 * description: 用于谷歌续订商品的支付发起 <br/>
 */
public class SubsPurchaseAction extends NameAction<String> {
    public static final String TAG = "SubsPurchaseAction";

    public SubsPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain c, String orderId) {

        // The activity, purchase info, presenter and callback are all read from
        // PurchaseActionChain, so running this action inside any other Chain type throws
        // ClassCastException.
        final PurchaseActionChain chain = (PurchaseActionChain)c;

        if (StringVerifyUtil.isEmpty(orderId)) {
            String errorMsg = "launchSubscriptionPurchaseFlow error! orderId is null!";
            LogHelper.e(TAG, errorMsg);
            chain.purchaseCallback.onFailure(10005, errorMsg);
            return;
        }

        BillingApi.getInstance().launchSubscriptionPurchaseFlow(chain.activity, chain.purchaseInfo.getProductId(), orderId, new FunctionCallback<Purchase>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "subsPurchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                // Reported before the caller's callback, and proceed is never called here, so no
                // later action runs for this purchase.
                chain.purchasePresenter.gpReport(chain.activity.getApplicationContext(), BasePurchasePresenter.PURCHASE_FAIL, errorMsg, chain.purchaseInfo);
                chain.purchaseCallback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                // A one-element list, so the next action receives a List of purchases even though
                // billing returns exactly one.
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                chain.proceed(purchases);
            }
        });

    }

}
