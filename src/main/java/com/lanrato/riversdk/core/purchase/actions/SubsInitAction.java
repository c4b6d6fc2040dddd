/*
 * Gates the flow on BillingApi reporting subscription support. If subscriptions are not supported,
 * the localized not-available message is reported as SERVICE_INIT_FAIL and the flow ends with code
 * 10003, the same code as a missing init key. Otherwise the input is passed on unchanged.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;

/**
 * 检查是否支持订阅
 */
public class SubsInitAction extends NameAction<Object> {

    public static final String TAG = "SubsInitAction";

    public SubsInitAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, Object data) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;

        if (!BillingApi.getInstance().isSubscriptionsSupported()) {
            //提示用户当前不支持订阅
            String errorMsg = realChain.activity.getString(ResourceUtils.getStringId(realChain.activity, "r1_gp_subscriptions_are_not_available"));
            //上报GP不支持订阅
            realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.SERVICE_INIT_FAIL, errorMsg, realChain.purchaseInfo);
            realChain.purchaseCallback.onFailure(10003, errorMsg);
        }else {
            realChain.proceed(data);
        }
    }
}
