/*
 * Consumes purchases through BillingApi as one step of the purchase chain, then passes the
 * original purchase list to the next action. Each consume is asynchronous, so a working copy of
 * the list is drained while the calls are started, and a callback advances the chain only when it
 * finds that copy empty. A failed consume is logged and reported through the presenter but still
 * advances the chain, so the flow goes on whether or not the consume worked.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import java.util.ArrayList;
import java.util.List;

public class ConsumeAction extends NameAction<List<Purchase>> {

    public static final String TAG = "ConsumeAction";

    public ConsumeAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, final List<Purchase> purchases) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;

        // Null or empty input skips consuming and still proceeds, passing the same null or empty
        // list on.
        if(purchases == null || purchases.size() == 0) {
            LogHelper.w(TAG,"comsumeAsyn error! the purchases is empty!");
            realChain.proceed(purchases);
            return;
        }

        final List<Purchase> consumePurchases = new ArrayList<>();
        consumePurchases.addAll(purchases);
        // With one purchase, index 0 is removed and the copy is left with size 0, so the loop ends
        // and that purchase's callback sees an empty copy and proceeds.
        for(int i=0; i<consumePurchases.size(); i++) {
            final Purchase purchase = consumePurchases.remove(i);
            BillingApi.getInstance().consumeAsync(realChain.activity, purchase, new FunctionCallback<Purchase>() {
                @Override
                public void onFailure(int code, String errorMsg) {
                    LogHelper.w(TAG,"comsumeAsyn error! purchase=" + (purchase == null ? "" : purchase.toString()));
                    LogHelper.w(TAG,"comsumeAsyn error! code=" + code + " errorMsg=" + errorMsg);

                    //上报consume错误日志
                    realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.CONSUME_FAIL,
                            errorMsg, realChain.purchaseInfo);

                    if(consumePurchases.size() == 0) {
                        realChain.proceed(purchases);
                    }
                }

                @Override
                public void onSuccess(Purchase result) {
                    if(consumePurchases.size() == 0) {
                        realChain.proceed(purchases);
                    }
                }
            });
        }
    }
}
