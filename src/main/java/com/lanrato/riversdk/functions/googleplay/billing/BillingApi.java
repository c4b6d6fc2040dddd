/*
 * Wraps an IabHelper in a process-wide singleton so that in-app products and subscriptions can be
 * set up, queried, bought and consumed. Each listener result becomes a FunctionCallback success or
 * failure with a numeric code: 10003 for setup, 10004 for queries, 10005 for purchases, 10000 for
 * cancelled purchases and 10006 for consumption. init must run first, because it creates the
 * helper and setup flag that the other methods read. The usual order is init, then a query for a
 * product. Then either consume the pending purchases it reports or launch a purchase, with
 * onActivityResult forwarded to the helper, and finally consume. Failure messages are either
 * localized string resources looked up through ResourceUtils or the store response and message
 * formatted as "[response]:message".
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Inventory;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BillingApi {

    public static final String TAG = "BillingApi";

    /**
     * Passed to the helper with every purchase flow, regular or subscription. onActivityResult
     * below forwards all results to the helper without checking this code itself.
     */
    public static final int PURCHASE_REQUEST_CODE = 1888;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile BillingApi instance = null;

    /**
     * Becomes true only in a successful setup callback, and dispose reads it to decide whether to
     * release the helper. dispose reads it only when mIabHelper is non-null, and init assigns it
     * before creating the helper, so it is never read while null.
     */
    private AtomicBoolean iabSetupStatus = null;

    private IabHelper mIabHelper = null;

    private BillingApi() {
    }

    public static BillingApi getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if(instance == null) {
            synchronized (BillingApi.class) {
                if(instance == null) {
                    instance = new BillingApi();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before anything else. Until then mIabHelper is null and most methods return
     * without invoking their callback. Each call disposes the previous helper, builds a new helper
     * and a new setup flag, and later calls use the newest pair. An empty key or a null callback
     * throws instead of reporting through the callback.
     */
    public void init(final Activity activity, String google_api_key, final FunctionCallback<Integer> initCallback) {
        LogHelper.d(TAG, "init google_api_key = " + google_api_key);
        if(StringVerifyUtil.isEmpty(google_api_key) || initCallback == null){
            // throw exception
            throw new IllegalArgumentException("google api key or callback is null!");
        }
        // The old helper is released only if its setup had succeeded. A helper whose setup failed
        // or is still pending is just replaced.
        dispose();
        // A fresh flag starts false, so the new helper counts as unusable for dispose until its
        // own setup succeeds.
        iabSetupStatus = new AtomicBoolean(false);

        mIabHelper = new IabHelper(activity, google_api_key);
        // enable debug logging (for a production application, you should set this to false).
        mIabHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A null result gets the localized setup-failure text rather than a formatted
                // response, since there is no code or message to show.
                if(result == null){
                    //init failed
                    initCallback.onFailure(10003,
                            activity.getString(ResourceUtils.getStringId(activity,"r1_gp_init_exception")));
                    return;
                }

                if (result.isFailure()) {
                    // Oh noes, there was a problem.
                    LogHelper.d(TAG, "onIabSetupFinished code = " + result.getResponse() + " msg = " + result.getMessage());

                    // For example, response 5 with message "x" produces "[5]:x".
                    String errMsg = "[" + result.getResponse() + "]:" + result.getMessage();
                    initCallback.onFailure(10003, errMsg);
                } else {
                    // The flag is set before onSuccess, so a dispose or re-init started from
                    // inside the callback already sees a completed setup.
                    iabSetupStatus.compareAndSet(false, true);
                    initCallback.onSuccess(1);
                }
            }
        });
    }

    /**
     * Looks up one in-app product and any unconsumed in-app purchases. Unlike the purchase
     * methods, an empty product id or a null callback throws instead of returning quietly.
     */
    public void queryInventory(final Activity activity, final String product_id
            , final FunctionCallback<Map<String, Object>> queryCallback) {
        if(mIabHelper == null){
            return;
        }
        LogHelper.d(TAG, "queryInventory product_id = " + product_id);
        if(StringVerifyUtil.isEmpty(product_id) || queryCallback == null){
            // throw exception
            throw new IllegalArgumentException("product id or callback is null!");
        }
        // The single product goes in as an item SKU. The subscription list argument is null, which
        // is the reverse of querySubscriptionInventory.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(product_id);

        try {
            mIabHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {

                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    handleQueryResult(activity, product_id, result, inventory, queryCallback);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "queryInventory IabAsyncInProgressException e:" + e.getMessage());
            queryCallback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * The checks run in order: null result, failed result or missing inventory, then missing
     * details for the product. Only when all three pass is the result map built.
     */
    private void handleQueryResult(Activity activity,
                                   String productId,
                                   IabResult result,
                                   Inventory inventory,
                                   FunctionCallback<Map<String, Object>> callback) {

        if (result == null) {
            LogHelper.e(TAG, "onQueryInventoryFinished result is null!");

            callback.onFailure(10004,
                    activity.getString(ResourceUtils.getStringId(activity,"r1_gp_query_exception")));
            return;
        }

        if (result.isFailure() || inventory == null) {
            LogHelper.d(TAG, "onQueryInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            callback.onFailure(10004, "[" + result.getResponse() + "]:" + result.getMessage());
            return;
        }

        // A product the store returns no details for fails with a localized message instead of
        // producing a map with a null skuDetail.
        if(inventory.getSkuDetails(productId) == null){
            // Sku detail is not exists, sku is not ready for sale in the Google Play console
            callback.onFailure(10004,
                    activity.getString(ResourceUtils.getStringId(activity,"r1_gp_product_id_not_exists")));
            return;
        }

        // The filter keeps every purchase whose item type is "inapp", whatever its product. So a
        // query for product A while an unconsumed purchase of B exists gives hasConsume true,
        // purchase_list [B] and no skuDetail for A.
        List<Purchase> purchasedList = inventory.getAllPurchases();
        List<Purchase> responsePurchaseList = new ArrayList<>();
        Map<String, Object> resultMap = new HashMap<>();

        if (purchasedList != null && purchasedList.size() > 0) {
            LogHelper.d(TAG, "onQueryInventoryFinished purchasedList size = " + purchasedList.size());
            for (int i = 0; i < purchasedList.size(); i++) {
                Purchase purchase = purchasedList.get(i);
                if ("inapp".equals(purchase.getItemType())) {
                    responsePurchaseList.add(purchase);
                }
            }
        }

        // return purchase
        if(responsePurchaseList.size() > 0){
            // The two branches put different keys in the map: purchase_list when true, skuDetail
            // when false. Callers must check hasConsume before reading either.
            resultMap.put("hasConsume", true);
            resultMap.put("purchase_list", responsePurchaseList);
        }
        // return sku detail
        else{
            resultMap.put("hasConsume", false);
            resultMap.put("skuDetail", inventory.getSkuDetails(productId));
        }

        callback.onSuccess(resultMap);
    }

    /**
     * Invalid input never throws and never calls back. A null helper, an empty SKU, an empty
     * orderId or a null callback each just return. orderId goes to the helper as the last
     * argument.
     */
    public void launchPurchaseFlow(final Activity activity, String purchaseSku, final String orderId, final FunctionCallback<Purchase> purchaseCallback) {
        if(mIabHelper == null){
            return;
        }
        LogHelper.d(TAG, "launchPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);
        if(StringVerifyUtil.isEmpty(purchaseSku) || purchaseCallback == null){
            LogHelper.w(TAG, "launchPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        if(StringVerifyUtil.isEmpty(orderId)){
            LogHelper.w(TAG, "launchPurchaseFlow orderId is null!");
            return;
        }

        if(purchaseCallback == null){
            LogHelper.w(TAG, "launchPurchaseFlow callback is null!");
            return;
        }

        try {
            // The listener fires from the helper. onActivityResult below is the only path in this
            // class that hands the purchase activity's result to it.
            mIabHelper.launchPurchaseFlow(activity, purchaseSku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    handlePurchaseResult(activity, result, purchase, purchaseCallback);
                }
            }, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "launchPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            purchaseCallback.onFailure(10005, e.getMessage());
        }
    }

    /**
     * Shared by the in-app and subscription purchase flows, so both report cancellation and errors
     * with the same codes.
     */
    private void handlePurchaseResult(Activity activity, IabResult result, Purchase purchase,
                                      FunctionCallback<Purchase> callback
                                      ) {
        if(result == null){
            callback.onFailure(10005,
                    activity.getString(ResourceUtils.getStringId(activity,"r1_gp_billing_exception")));
            return;
        }
        if (result.isFailure()) {
            // user cancelled
            if(result.getResponse() == 1 ||
                    result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
                callback.onFailure(10000, result.getMessage());
            }
            else{
                // other failure
                callback.onFailure(10005,
                        "[" + result.getResponse() + "]:" + result.getMessage());
            }

            return;
        }

        callback.onSuccess(purchase);
    }

    /**
     * Consumes several purchases in one helper call. Only a null or empty result list, or a busy
     * helper, ends in onFailure. Individual consume failures still end in onSuccess.
     */
    public void consumeAsync(final Activity activity, List<Purchase> purchaseList, final FunctionCallback<Map<String, Object>> consumeCallback) {
        if(mIabHelper == null){
            return;
        }
        LogHelper.d(TAG, "consumeAsync purchaseList size = " + (purchaseList == null ? "null" : purchaseList.size()));
        if(purchaseList == null || purchaseList.size() == 0 || consumeCallback == null){
            LogHelper.d(TAG, "consumeAsync purchaseList or callback is null!");
            return;
        }

        try {
            mIabHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {
                // This purchaseList is the listener's own argument and hides the method parameter.
                // Results are paired with it by index.
                public void onConsumeMultiFinished(List<Purchase> purchaseList, List<IabResult> results) {
                    if(results == null || results.size() == 0){
                        consumeCallback.onFailure(10006,
                                activity.getString(ResourceUtils.getStringId(activity,"r1_gp_consume_exception")));
                        return;
                    }
                    HashMap<Purchase, IabResult> failResultMap = new HashMap<>();
                    HashMap<String, Object> resultMap = null;
                    ArrayList<Purchase> successList = new ArrayList<>();
                    int responseLength = results.size();
                    // The loop runs over results.size() and indexes purchaseList with the same i,
                    // so there must be at least as many purchases as results. For example, with
                    // three purchases where the second fails, consume_fail_map holds {p2: its
                    // result}, consume_succ_list holds [p1, p3], and onSuccess is called.
                    for(int i = 0; i<responseLength;i++) {
                        IabResult result = results.get(i);
                        Purchase purchase = purchaseList.get(i);
                        if (result.isFailure()) {
                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail purchase = " + purchase.toString());
                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail code = " + result.getResponse() + " msg = " + result.getMessage());
                            failResultMap.put(purchase, result);
                        }
                        else{
                            successList.add(purchase);
                        }
                    }
                    resultMap = new HashMap<>();
                    resultMap.put("consume_fail_map", failResultMap);
                    resultMap.put("consume_succ_list", successList);
                    consumeCallback.onSuccess(resultMap);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            consumeCallback.onFailure(10006, e.getMessage());
        }
    }

    /**
     * Consumes one purchase. A failure reports 10006 with "[response]:message", and success passes
     * back the Purchase given to the listener.
     */
    public void consumeAsync(final Activity activity, Purchase purchase, final FunctionCallback<Purchase> consumeCallback) {
        if(mIabHelper == null){
            return;
        }
        if(purchase == null || consumeCallback == null){
            LogHelper.d(TAG, "consumeAsync purchase or callback is null!");
            return;
        }

        try {
            mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // A missing result or purchase gets the localized consume-failure text, since
                    // nothing can be formatted from them.
                    if(result == null || purchase == null){
                        consumeCallback.onFailure(10006,
                                activity.getString(ResourceUtils.getStringId(activity,"r1_gp_consume_exception")));
                        return;
                    }

                    HashMap<String, Object> resultMap = new HashMap<>();
                    if(result.isFailure()){
                        LogHelper.w(TAG, "consumeAsync onConsumeFinished code = " + result.getResponse() + " msg = " + result.getMessage());

                        String errMsg = "[" + result.getResponse() + "]:" + result.getMessage();
                        consumeCallback.onFailure(10006, errMsg);
                    }
                    else{
                        consumeCallback.onSuccess(purchase);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            consumeCallback.onFailure(10006, e.getMessage());
        }
    }

    /**
     * The activity argument is not used. Every result is passed on, whatever its request code, and
     * results are dropped while no helper exists.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(mIabHelper != null){
            mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing unless the current helper finished setup successfully. The fields are left as
     * they are either way, so later calls still reach the same helper object.
     */
    public void dispose() {
        if(mIabHelper != null){
            if(iabSetupStatus.get()){
                // dispose in the asynchronous way
                mIabHelper.disposeWhenFinished();
            }
        }
    }

    /**
     *
     * 根据Sku获取商品详情
     * @param activity
     * @param key
     */
    public void requestGoogleSkuDetail(final Activity activity, String key, final List<String> skuList, final FunctionCallback<JSONObject> callback) {
        // Runs a full init on each call, which replaces the current helper before querying.
        // Because the inner callback is never null, init throws here only for an empty key.
        init(activity, key, new FunctionCallback<Integer>() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onSuccess(Integer data) {
                getSkuDetail(activity,skuList, callback);
            }
        });
    }

    /**
     * Needs a helper from an earlier init, because unlike the other public methods there is no
     * null check on mIabHelper here. Every SKU in the list is sent as an item SKU.
     */
    public void getSkuDetail(final Activity activity,final List<String> skuList,final FunctionCallback<JSONObject> callback){
        try {
            mIabHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if(result == null || inventory == null){
                        String errMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_gp_query_exception"));
                        callback.onFailure(10004, errMsg);
                        return;
                    }
                    JSONObject json = new JSONObject();
                    // Returns all or nothing. The first SKU that has no details, or any SKU when
                    // the result failed, ends with onFailure carrying the raw result message, and
                    // the entries already collected are dropped. An empty list returns an empty
                    // JSONObject through onSuccess even when the result failed.
                    for (int i = 0; i < skuList.size(); i++){
                        try {
                            String sku = skuList.get(i);
                            if(result.isFailure() || inventory == null || inventory.getSkuDetails(sku) == null){
                                // Sku detail is not exists, sku is not ready for sale in the Google Play console
                                LogHelper.d(TAG, "---onQueryInventoryFinished---"+ "sku=" + sku + "result:" + result.getMessage());
                                callback.onFailure(10004, result.getMessage());
                                return;
                            }
                            // Each SKU maps to the getJson() value of its details. An exception
                            // while adding one SKU is printed, that SKU is left out, and the loop
                            // goes on.
                            json.put(sku,inventory.getSkuDetails(sku).getJson());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    callback.onSuccess(json);
                }
            });

        }catch (IabHelper.IabAsyncInProgressException e) {
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * Return true if in-app billing supported for subscriptions.
     */
    public boolean isSubscriptionsSupported() {
        // Returns false before init, when there is no helper to ask.
        if(mIabHelper != null){
            return mIabHelper.subscriptionsSupported();
        }
        return false;
    }

    /**
     * Same checks and error codes as queryInventory, but the product goes in as a subscription
     * SKU. The map never lists purchases.
     */
    public void querySubscriptionInventory(final Activity activity, final String product_id
            , final FunctionCallback<Map<String, Object>> queryCallback) {
        if(mIabHelper == null){
            return;
        }
        LogHelper.d(TAG, "querySubscriptionInventory product_id = " + product_id);
        if(StringVerifyUtil.isEmpty(product_id) || queryCallback == null){
            // throw exception
            throw new IllegalArgumentException("product id or callback is null!");
        }
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(product_id);

        try {
            mIabHelper.queryInventoryAsync(true, null, skuList, new IabHelper.QueryInventoryFinishedListener() {

                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    handleQuerySubscriptionResult(activity, product_id, result, inventory, queryCallback);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "querySubscriptionInventory IabAsyncInProgressException e:" + e.getMessage());
            queryCallback.onFailure(10004, e.getMessage());
        }
    }

    private void handleQuerySubscriptionResult(Activity activity,
                                   String productId,
                                   IabResult result,
                                   Inventory inventory,
                                   FunctionCallback<Map<String, Object>> callback) {

        if (result == null) {
            LogHelper.e(TAG, "onQuerySubscriptionInventoryFinished result is null!");

            callback.onFailure(10004,
                    activity.getString(ResourceUtils.getStringId(activity,"r1_gp_query_exception")));
            return;
        }

        if (result.isFailure() || inventory == null) {
            LogHelper.d(TAG, "onQuerySubscriptionInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            callback.onFailure(10004, "[" + result.getResponse() + "]:" + result.getMessage());
            return;
        }

        if(inventory.getSkuDetails(productId) == null){
            // Sku detail is not exists, sku is not ready for sale in the Google Play console
            callback.onFailure(10004,
                    activity.getString(ResourceUtils.getStringId(activity,"r1_gp_product_id_not_exists")));
            return;
        }

        Map<String, Object> resultMap = new HashMap<>();

        // hasConsume is always false here, so callers can read skuDetail through the same branch
        // they use for in-app queries.
        resultMap.put("hasConsume", false);
        resultMap.put("skuDetail", inventory.getSkuDetails(productId));
        callback.onSuccess(resultMap);
    }

    /**
     * Same silent input checks, request code and result handling as launchPurchaseFlow, but the
     * helper's subscription flow is used.
     */
    public void launchSubscriptionPurchaseFlow(final Activity activity, String purchaseSku, final String orderId, final FunctionCallback<Purchase> purchaseCallback) {
        if(mIabHelper == null){
            return;
        }
        LogHelper.d(TAG, "launchSubscriptionPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);
        if(StringVerifyUtil.isEmpty(purchaseSku) || purchaseCallback == null){
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        if(StringVerifyUtil.isEmpty(orderId)){
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow orderId is null!");
            return;
        }

        if(purchaseCallback == null){
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow callback is null!");
            return;
        }

        try {
            mIabHelper.launchSubscriptionPurchaseFlow(
                    activity,
                    purchaseSku,
                    PURCHASE_REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            handlePurchaseResult(activity, result, purchase, purchaseCallback);
                        }
                    },
                    orderId
            );
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            purchaseCallback.onFailure(10005, e.getMessage());
        }
    }
}
