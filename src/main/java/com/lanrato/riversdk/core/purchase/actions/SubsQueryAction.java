/*
 * Queries subscription product details (SkuDetails) for the chain's product id and passes them to
 * the next action. On success the details are saved through the presenter and then forwarded. A
 * result map without a usable "skuDetail" entry fails with 10004. On query failure it reports
 * QUERY_PRODUCT_INFO_FAIL, then handleQueryFailure retries once and afterwards falls back to saved
 * details. Only if none are saved does the error reach the purchase callback.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description: 用于查询续订商品并构建<br/>
 */
public class SubsQueryAction extends NameAction<Object> {

    public static final String TAG = "SubsQueryAction";
    /**
     * Retry counter per action instance, read in the failure report and in handleQueryFailure;
     * nothing in this class resets it, so once a retry has happened, every later failure on the
     * same instance goes straight to the saved-details fallback.
     */
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);

    public SubsQueryAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain c, Object obj) {

        final PurchaseActionChain chain = (PurchaseActionChain)c;

        BillingApi.getInstance().querySubscriptionInventory(chain.activity, chain.purchaseInfo.getProductId(), new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onFailure(int code, String msg) {

                // The retry count is added only to the logged and reported text; the callback
                // later receives the original msg.
                String errorMsg = msg + " retryTimes=" + mQueryRetryTimes.get();
                LogHelper.w(TAG, "querySubsInventory onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + code + " errorMsg = " + errorMsg);
                chain.purchasePresenter.gpReport(chain.activity.getApplicationContext(), BasePurchasePresenter.QUERY_PRODUCT_INFO_FAIL, errorMsg, chain.purchaseInfo);

                handleQueryFailure(chain, code, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                handleQuerySuccess(chain, map);
            }
        });

    }

    protected void handleQueryFailure(PurchaseActionChain chain, int status, String errorMsg){
        // Example: first failure sees 0, raises it to 1 and re-enters the chain; a second failure
        // sees 1 and takes the else branch.
        if (mQueryRetryTimes.get() == 0) { // 查询失败只进行一次重试
            mQueryRetryTimes.getAndIncrement();
            // Re-enters the chain at one position before chain.index with a null input; run
            // ignores its input, so a fresh query needs nothing from it.
            chain.proceed(null, chain.index - 1);
        } else {
            // Falls back to details saved by handleQuerySuccess on an earlier successful query for
            // the same product.
            SkuDetails skuDetails = chain.purchasePresenter.getGPProductInfo(chain.activity.getApplicationContext(), chain.purchaseInfo.getProductId());
            if (skuDetails != null) {
                chain.proceed(skuDetails);
                return;
            }
            String failReason = "[ code = " + status + " ] " + errorMsg;
            LogHelper.w(TAG, "querySubsInventory onError msg = " + failReason);
            chain.purchaseCallback.onFailure(status, errorMsg);
        }
    }

    private void handleQuerySuccess(PurchaseActionChain chain, Map<String, Object> map){

        // A key that is present but mapped to null is treated the same as a missing key and fails
        // with 10004.
        Object object = map.containsKey("skuDetail") ? map.get("skuDetail") : null;
        if(object == null){
            String errormsg = "query subs inventory error! skuDetails is null";
            LogHelper.w(TAG, errormsg);
            chain.purchaseCallback.onFailure(10004, errormsg);
            return;
        }

        // The cast assumes the stored value is SkuDetails; any other type throws
        // ClassCastException.
        SkuDetails skuDetails = (SkuDetails) object;
        // Saved before proceeding so that a later failed query can still proceed through the
        // getGPProductInfo fallback.
        chain.purchasePresenter.saveGPProductInfo(chain.activity.getApplicationContext(), chain.purchaseInfo.getProductId(), skuDetails);
        chain.proceed(skuDetails);

    }


}
