/*
 * Initializes the billing client through BillingApi, passing the string form of the input as its
 * key. If the input is null or its string form is empty, the flow ends with code 10003 before any
 * call. An init failure is reported as SERVICE_INIT_FAIL and passed to the caller, while on
 * success the Integer from BillingApi becomes the next action's input.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;

public class InitAction extends NameAction<Object> {

    public static final String TAG = "InitAction";

    public InitAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, Object data) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;

        // The check is on toString, not on the object, so any non-null input with a non-empty
        // string form is accepted.
        if(data == null || StringVerifyUtil.isEmpty(data.toString())) {
            LogHelper.w(TAG,"can't not start purchase! the googleApiKey is null!");
            realChain.purchaseCallback.onFailure(10003, "can't not start purchase! the googleApiKey is null!");
            return;
        }
        BillingApi.getInstance().init(realChain.activity, data.toString(), new FunctionCallback<Integer>() {
            @Override
            public void onFailure(int code, String errorMsg) {
                LogHelper.w(TAG,"init onFailure statusCode = " + code +" errorMsg = " + errorMsg);
                //上报BillingClient模块初始化失败的错误
                realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.SERVICE_INIT_FAIL, errorMsg, realChain.purchaseInfo);
                realChain.purchaseCallback.onFailure(code, errorMsg);
            }

            @Override
            public void onSuccess(Integer data) {
                realChain.proceed(data);
            }
        });
    }
}
