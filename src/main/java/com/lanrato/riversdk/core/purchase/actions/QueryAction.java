/*
 * Queries the billing inventory for the chain's product id and picks the next step from the
 * result. If a purchase is still waiting to be consumed, the chain jumps straight to the action
 * named ConsumeAction with the purchase list; otherwise the product details are cached through the
 * presenter and passed on. A failed query is reported and retried once by running this same action
 * again. After that the cached product details are used, and if there is no cache the flow ends
 * with the failure.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QueryAction extends NameAction<Object> {

    public static final String TAG = "QueryAction";

    /**
     * Counts retries for this action object, and nothing here resets it, so the single retry is
     * spent once per instance, not once per purchase.
     */
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);

    public QueryAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain actionChain, Object data) {
        final PurchaseActionChain realChain = (PurchaseActionChain)actionChain;

        //query complete call back
        FunctionCallback queryCallback =  new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onFailure(int code, String errorMsg) {
                // The report carries the retry count read before handleQueryFailure runs, so the
                // first failure reports retryTimes=0 and a failure after the retry reports
                // retryTimes=1.
                String reportMsg = errorMsg +  " retryTimes="+ mQueryRetryTimes.get();
                LogHelper.w(TAG,"queryInventory onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + code
                        + " errorMsg = " + reportMsg);
                realChain.purchasePresenter.gpReport(realChain.activity.getApplicationContext(), BasePurchasePresenter.QUERY_PRODUCT_INFO_FAIL, reportMsg, realChain.purchaseInfo);
                handleQueryFailure(realChain, code, errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                handleQuerySuccess(realChain, data);
            }
        };

        BillingApi.getInstance().queryInventory(realChain.activity, realChain.purchaseInfo.getProductId(), queryCallback);
    }

    /**
     * 只尝试重新查询一次
     */
    protected void handleQueryFailure(PurchaseActionChain realChain, int code, String errorMsg) {
        //是否已重试过
        if (0 == mQueryRetryTimes.get()) {
            // The chain given to this action has an index one past the action's own position, so
            // index - 1 runs this query again; null works as input because run ignores its data.
            mQueryRetryTimes.getAndIncrement();
            //回到上一步重新查询
            realChain.proceed(null, realChain.index - 1);
            return;
        }

        //是否已有本地缓存
        SkuDetails skuDetails = realChain.purchasePresenter.getGPProductInfo(realChain.activity.getApplicationContext(), realChain.purchaseInfo.getProductId());
        // Without a cached entry, the caller gets the original code and message, and the built msg
        // is only logged.
        if (null == skuDetails) {
            //无本地缓存，返回错误
            String msg = "[ code = " + code + " ] "
                    + errorMsg;
            LogHelper.w(TAG,"queryInventory onError msg = " + msg);
            realChain.purchaseCallback.onFailure(code, errorMsg);
            return;
        }
        realChain.proceed(skuDetails);
    }

    /**
     * @param data   key=skuDetail（值为SkuDetail）、hasConsume(值为boolean) key=purchase_list 值为List<Purchase>
     */
    @SuppressWarnings("unchecked")
    protected void handleQuerySuccess(final PurchaseActionChain realChain, Map<String, Object> data) {
        boolean hasConsume = false;
        Object hasConsumeObj = data.get("hasConsume");
        // A missing hasConsume entry counts as false.
        if (null == hasConsumeObj) {
            hasConsume = false;
        } else {
            hasConsume = (Boolean)hasConsumeObj;
        }
        LogHelper.d(TAG,"handleQuerySuccess hasConsume = " + hasConsume);
        if (hasConsume) {
            Object purchaseListObj = data.get("purchase_list");
            List<Purchase> purchases = purchaseListObj == null ? null : (List<Purchase>)purchaseListObj;
            // The jump target is found by name, so a consume action must be registered under the
            // name ConsumeAction; otherwise the index is -1 and proceed throws.
            int nextActionIndex = realChain.nameOfActionIndex(ConsumeAction.TAG);
            realChain.proceed(purchases, nextActionIndex);
        } else {
            Object obj = data.get("skuDetail");
            if(obj == null) {
                LogHelper.w(TAG,"query inventory error! skuDetails is null");
                realChain.purchaseCallback.onFailure(10004, "query inventory error! skuDetails is null");
            }else {
                SkuDetails skuDetails = (SkuDetails)obj;
                // 每次查询完成都更新下缓存
                realChain.purchasePresenter.saveGPProductInfo(realChain.activity.getApplicationContext(),
                        realChain.purchaseInfo.getProductId(), skuDetails);
                realChain.proceed(skuDetails);
            }
        }
    }
}
