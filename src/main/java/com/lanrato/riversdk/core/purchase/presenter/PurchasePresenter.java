/*
 * Drives a Google Play one-time purchase or subscription from start to delivery on top of the
 * BillingApi singleton. The SDK server calls and delivery parameters are left to overridable hook
 * methods at the bottom. A one-time purchase runs startPurchase, init, handleInit, queryInventory,
 * getSDKOrderId, launchGPPurchase, then sendGoods and consumeAsync. A subscription swaps in
 * querySubscriptionInventory and launchSubscriptionPurchaseFlow and consumes nothing. The
 * order-flow steps check a shared cancel flag that startPurchase clears and onDestroy sets, and
 * the query retry counter is shared by both query paths. purchaseWithActionChain and
 * subsPurchaseWithActionChain hand the same stages to a PurchaseActionChain instead.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permissions.floatwindow.FloatWindowPermissionsUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.actions.ConsumeAction;
import com.lanrato.riversdk.core.purchase.actions.DeliverAction;
import com.lanrato.riversdk.core.purchase.actions.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.actions.InitAction;
import com.lanrato.riversdk.core.purchase.actions.NameAction;
import com.lanrato.riversdk.core.purchase.actions.PrepareResupplyAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseActionChain;
import com.lanrato.riversdk.core.purchase.actions.QueryAction;
import com.lanrato.riversdk.core.purchase.actions.ResupplyAction;
import com.lanrato.riversdk.core.purchase.actions.SubsInitAction;
import com.lanrato.riversdk.core.purchase.actions.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PurchasePresenter extends BasePurchasePresenter {

    public static final String TAG = "PurchasePresenter";
    /**
     * Play Store package name, passed to the float-window permission check in checkPermission.
     */
    public static final String GOOGLE_PLAY_PACKAGENAME = "com.android.vending";
    /**
     * Set by startPurchase to the latest caller's callback; the flow methods pass the callback
     * along as a parameter rather than reading this field.
     */
    protected BasePurchasePresenter.PurchaseCallback mCallback = null;
    /**
     * Counts failed product queries from both the one-time and the subscription query.
     * handleQueryFailure retries only while it reads 0, and only onDestroy sets it back, so one
     * presenter retries at most once until it is destroyed.
     */
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);

    /**
     * 开始支付。
     *
     * @param activity      上下文
     * @param googleApiKey  谷歌Api key
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    @Override
    public synchronized void startPurchase(final Activity activity, String googleApiKey, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback callback) {
        // Needs a non-empty API key and non-null purchase info; otherwise the caller gets 10003
        // and the host activity is finished.
        mCallback = callback;
        if (StringVerifyUtil.isNotEmpty(googleApiKey) && purchaseInfo != null) {
            // Clears a cancel flag left by onDestroy or an earlier cancellation; without this, the
            // isCancel check in every later step would stop the new purchase at once.
            setCancelState(false);
            init(activity, googleApiKey, purchaseInfo, callback);
        } else {
            LogHelper.w(TAG, "can't not start purchase! the googleApiKey is null or purchaseInfo is null!");
            callback.onFailure(10003, "can't not start purchase! the googleApiKey is null or purchaseInfo is null!");
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * google 支付初始化
     *
     * @param activity      上下文
     * @param googleApiKey  谷歌Api key
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    public synchronized void init(final Activity activity, String googleApiKey, final PurchaseInfo purchaseInfo, final BasePurchasePresenter.PurchaseCallback callback) {
        // Cancellation check repeated at the top of each flow step: it reports -1 with the
        // localized "r1_user_cancel" text and starts no billing work.
        if (isCancel()) {
            LogHelper.d(TAG, "init isCancel=" + isCancel());
            if(callback != null){
                callback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // On success, handleInit picks the one-time or subscription path from the purchase type;
        // on failure, SERVICE_INIT_FAIL is reported and the code and message reach the caller
        // unchanged.
        BillingApi.getInstance().init(activity, googleApiKey, new FunctionCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                handleInit(activity, purchaseInfo, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                gpReport(activity.getApplicationContext(), SERVICE_INIT_FAIL, msg, purchaseInfo);
                if (callback != null){
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * google 支付查询可用商品列表
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    public synchronized void queryInventory(final Activity activity, final PurchaseInfo purchaseInfo, final BasePurchasePresenter.PurchaseCallback callback) {
        if (isCancel()) {
            LogHelper.d(TAG, "queryInventory isCancel=" + isCancel());
            if(callback != null){
                callback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // Success goes to handleQuerySuccess, which either handles pending unconsumed purchases or
        // continues with the product details; failure is reported and then handed to
        // handleQueryFailure, which may call this method again.
        BillingApi.getInstance().queryInventory(activity, purchaseInfo.getProductId(), new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                handleQuerySuccess(activity, purchaseInfo, response, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Read before handleQueryFailure increments the counter, so the first failure
                // reports "retryTimes=0" and the retried one "retryTimes=1".
                String reportMsg = msg + " retryTimes=" + mQueryRetryTimes.get();
                gpReport(activity.getApplicationContext(), QUERY_PRODUCT_INFO_FAIL, reportMsg, purchaseInfo);
                handleQueryFailure(activity, code, msg, purchaseInfo, callback);
            }
        });
    }

    /**
     * 商品查询失败处理
     *
     * @param activity      上下文
     * @param code          响应码
     * @param msg           Response错误描述
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    protected void handleQueryFailure(Activity activity, int code, String msg, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback callback) {
        // getAndIncrement returns the old value. The first failure sees 0 (counter becomes 1) and
        // re-runs queryInventory once; any later failure sees 1 or more and falls back to cached
        // details. The retry always goes through queryInventory, also when the failure came from
        // querySubscriptionInventory.
        if (mQueryRetryTimes.getAndIncrement() == 0) {
            queryInventory(activity, purchaseInfo, callback);
        } else {
            // Details cached by saveGPProductInfo on an earlier successful query let the purchase
            // go on without a fresh query; with none cached, the last code and message are
            // forwarded.
            SkuDetails skuDetails = getGPProductInfo(activity.getApplicationContext(), purchaseInfo.getProductId());
            if (skuDetails != null) {
                getSDKOrderId(activity, purchaseInfo, skuDetails, callback);
            } else {
                if (callback != null) {
                    String failReason = "[ code = " + code + " ] " + msg;
                    LogHelper.w(TAG, "queryInventory onError msg = " + failReason);
                    callback.onFailure(code, msg);
                }
            }
        }
    }

    /**
     * 商品查询成功处理
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param infos         查询商品结果：hasConsume - 是否有已购买然后未消耗的商品，skuDetail - 商品详情
     * @param callback      购买结果回调
     */
    protected void handleQuerySuccess(Activity activity, PurchaseInfo purchaseInfo, Map<String, Object> infos, BasePurchasePresenter.PurchaseCallback callback) {
        boolean hasConsume = false;
        // A missing "hasConsume" entry counts as false.
        Object hasConsumeObj = infos.get("hasConsume");
        if (hasConsumeObj != null) {
            hasConsume = (Boolean) hasConsumeObj;
        }
        // This branch requests no new order and launches no purchase; the caller receives delivery
        // results for the earlier purchases instead.
        if (hasConsume) {// 如果有已购买然后未消耗的商品，则补发商品并消耗
            Object purchaseListObj = infos.get("purchase_list");
            List<Purchase> purchaseList = null;
            if (purchaseListObj != null) {
                purchaseList = (List<Purchase>) purchaseListObj;
            }
            // Consumption of all pending purchases starts first, then one delivery per purchase
            // starts without waiting for it.
            consumeMultiAsync(activity, purchaseList, callback);
            handleMultiPurchasesSendGoods(activity, purchaseList, callback);
        } else { // 如果无已购买然后未消耗的商品，则获取当前商品skuDetail，然后走支付流程
            // A null detail is still cached and passed on, and getSDKOrderId then fails with
            // 10004.
            Object skuDetailObj = infos.get("skuDetail");
            SkuDetails skuDetail = null;
            if (skuDetailObj != null) {
                skuDetail = (SkuDetails) skuDetailObj;
            }

            // 缓存商品skuDetails数据
            saveGPProductInfo(activity.getApplicationContext(), purchaseInfo.getProductId(), skuDetail);
            getSDKOrderId(activity, purchaseInfo, skuDetail, callback);
        }
    }

    /**
     * 从服务端获取订单ID。
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param skuDetails    商品详情
     * @param callback      购买结果回调
     */
    protected synchronized void getSDKOrderId(final Activity activity, final PurchaseInfo purchaseInfo, final SkuDetails skuDetails, final BasePurchasePresenter.PurchaseCallback callback) {
        if (isCancel()) {
            LogHelper.d(TAG, "getSDKOrderId isCancel=" + isCancel());
            if(callback != null){
                callback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }
        // A missing product detail fails with 10004 and no gpReport.
        if(skuDetails == null) {
            LogHelper.w(TAG, "getSDKOrderId request Google Server error！the skuDetails is null!");
            callback.onFailure(10004, "request Google Server error！the skuDetails is null!");
            return;
        }

        // The flow continues only when the hook invokes this wrapper. Success goes to
        // handleNewGetSDKPlatformOrderIdSuccess, which branches by purchase type; both failure
        // kinds report GET_ORDERID_FAIL first.
        requestSDKServerGetOrderId(activity, purchaseInfo, skuDetails, new BasePurchasePresenter.PurchaseCallback() {

            @Override
            public void onSuccess(Map<String, Object> map) {
                handleNewGetSDKPlatformOrderIdSuccess(activity, map, purchaseInfo, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                gpReport(activity.getApplicationContext(), GET_ORDERID_FAIL, msg, purchaseInfo);
                if (callback != null){
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> result) {
                gpReport(activity.getApplicationContext(), GET_ORDERID_FAIL, msg, purchaseInfo);
                if (callback != null){
                    // Forwards code and message but passes null instead of the result map.
                    callback.onError(code, msg, null);
                }
            }
        });
    }

    /**
     * 处理获取游戏服务器SDK平台的OrderId的成功回调通知
     *
     * @param activity      上下文
     * @param result        响应结果数据
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    protected void handleGetSDKPlatformOrderIdSuccess(Activity activity, Map<String, Object> result, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback callback){
        // Unlike handleNewGetSDKPlatformOrderIdSuccess, this always launches the one-time purchase
        // flow whatever the purchase type; a missing orderId fails with 10001.
        if (null != result && result.get("orderId") != null) {
            launchGPPurchase(activity, purchaseInfo, result.get("orderId").toString(), callback);
        } else {
            LogHelper.w(TAG, "getSDKOrderId request sdk server error！the orderId is null!");
            if(callback != null){
                callback.onFailure(10001, "get sdk orderId error!");
            }
        }
    }

    /**
     * 启动Google支付流程。
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param orderId       服务端获取的订单ID
     * @param callback      购买结果回调
     */
    public synchronized void launchGPPurchase(final Activity activity, final PurchaseInfo purchaseInfo, String orderId, final BasePurchasePresenter.PurchaseCallback callback) {
        if (isCancel()) {
            LogHelper.d(TAG, "launchGPPurchase isCancel=" + isCancel());
            if(callback != null){
                callback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // The orderId from the SDK server is handed to the purchase flow. On success, delivery
        // (isLast true, as it is a single purchase) and consumption start one after the other, and
        // consumeAsync does not wait for the delivery result.
        BillingApi.getInstance().launchPurchaseFlow(activity, purchaseInfo.getProductId(), orderId, new FunctionCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // 谷歌支付成功，调用游戏接口发货
                sendGoods(activity, true, purchase, callback);
                // 掉用谷歌Api Client消耗商品
                consumeAsync(activity, purchaseInfo, purchase, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Purchase failures are reported as PURCHASE_FAIL before the code and message are
                // forwarded.
                gpReport(activity.getApplicationContext(), PURCHASE_FAIL, msg, purchaseInfo);
                if(callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * 谷歌支付结果处理。
     *
     * @param result    谷歌支付结果信息
     * @param msg       信息
     * @param callback  购买结果回调
     */
    public void handlePurchaseError(int result, String msg, BasePurchasePresenter.PurchaseCallback callback) {
        if (StringVerifyUtil.isNotEmpty(msg)) {
            if (String.valueOf(-1002).equals(getErrorCode(msg))) {
            }
        }
    }

    /**
     * 向服务端发起发货请求
     *
     * @param activity      上下文
     * @param isLast        是否最后的数据
     * @param purchase      谷歌支付结果
     * @param callback      购买结果回调
     */
    protected synchronized void sendGoods(final Activity activity, final boolean isLast, final Purchase purchase, final BasePurchasePresenter.PurchaseCallback callback) {
        // Checked once per call, so in a batch from handleMultiPurchasesSendGoods each item can be
        // stopped separately.
        if (isCancel()) {
            LogHelper.d(TAG, "sendGoods isCancel=" + isCancel());
            if(callback != null){
                callback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }
        // Success goes to handleSendGoodsSuccess. onFailure reports with the literal code 10004
        // and the Purchase. onError reports SEND_GOOD_FAIL through handleSendGoodsFailure and
        // forwards the result map.
        requestSDKServerSendGoods(activity, purchase, new BasePurchasePresenter.PurchaseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                handleSendGoodsSuccess(activity, isLast, result, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                gpReport(activity.getApplicationContext(), 10004, msg, purchase);
                if(callback != null){
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> result) {
                handleSendGoodsFailure(activity, msg, result);
                if(callback != null){
                    callback.onError(code, msg, result);
                }
            }
        });
    }

    /**
     * 发货处理结果成功通知
     *
     * @param activity      上下文
     * @param isLast        是否最后的数据
     * @param result        处理结果
     * @param callback      购买结果回调
     */
    protected void handleSendGoodsSuccess(Activity activity, boolean isLast, Map<String, Object> result, BasePurchasePresenter.PurchaseCallback callback) {
        // Runs on every successful delivery, before the callback null check.
        reportFirstPurchase(activity.getApplicationContext());
        if (callback != null) {
            // The result map tells the caller whether this was the final delivery of a batch
            // ("ISLAST"). It also carries "productId" when the hook's result holds a RequestEntity
            // under "REQUESTENTITY".
            Map connectResult = new HashMap();
            connectResult.put("ISLAST", isLast);
            if (result != null && result.containsKey("REQUESTENTITY")) {
                connectResult.put("productId", ((RequestEntity) result.get("REQUESTENTITY")).get("productId"));
            }
            callback.onSuccess(connectResult);
        }
    }

    /**
     * 发货处理结果失败通知
     *
     * @param activity      上下文
     * @param msg           响应结果描述
     * @param result        处理结果
     */
    protected void handleSendGoodsFailure(Activity activity, String msg, Map<String, Object> result) {
        RequestEntity requestEntity = null;
        // The RequestEntity stored under "REQUESTENTITY", or null when absent, is attached to the
        // SEND_GOOD_FAIL report.
        if(result.get("REQUESTENTITY") == null) {
            requestEntity = null;
        } else {
            requestEntity = (RequestEntity)result.get("REQUESTENTITY");
        }

        gpReport(activity.getApplicationContext(), SEND_GOOD_FAIL, msg, requestEntity);
    }


    //掉用GP异步消耗单笔商品
    public synchronized void consumeAsync(final Activity activity, final PurchaseInfo purchaseInfo, final Purchase purchase, final BasePurchasePresenter.PurchaseCallback callback) {
        // A null purchase is only logged; nothing is reported.
        if (purchase == null) {
            LogHelper.w(TAG, "comsumeAsyn the purchase is null!");
            return;
        }

        // Results go only to the log and to gpReport; the caller's callback is never invoked here,
        // so the consumption outcome does not change the purchase result.
        BillingApi.getInstance().consumeAsync(activity, purchase, new FunctionCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase response) {
                LogHelper.i(TAG, "comsumeAsyn success! purchaseData=" + (response == null ? "" :response.toString()));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.i(TAG, "comsumeAsyn error! purchase=" + (purchase == null ? "" :purchase.toString()));
                LogHelper.i(TAG, "comsumeAsyn error! code=" + code + " errorMsg=" + msg);
                gpReport(activity.getApplicationContext(), CONSUME_FAIL, msg, purchaseInfo);
            }
        });
    }

    /**
     * 异步消耗商品
     *
     * @param activity      上下文
     * @param purchaseList  购买商品列表
     * @param callback      购买结果回调
     */
    public synchronized void consumeMultiAsync(final Activity activity, final List<Purchase> purchaseList, final BasePurchasePresenter.PurchaseCallback callback) {
        // A null or empty list is logged and skipped.
        if (purchaseList == null || purchaseList.size() == 0) {
            LogHelper.w(TAG, "comsumeMultiAsyn the list is null!");
            return;
        }

        // The response map holds "consume_fail_map" (Purchase to IabResult) and
        // "consume_succ_list". Each failed entry with both key and value non-null is reported as
        // CONSUME_MULTI_FAIL with "[response]:message", e.g. response 6 and message "Error" give
        // "[6]:Error".
        BillingApi.getInstance().consumeAsync(activity, purchaseList, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                HashMap<Purchase, IabResult> consume_fail_map = null;
                Object consumeFailObj = response.get("consume_fail_map");
                if (consumeFailObj == null) {
                    consume_fail_map = null;
                } else {
                    consume_fail_map = (HashMap)consumeFailObj;
                }

                List<Purchase> consume_succ_list = null;
                Object consumeSuccObj = response.get("consume_succ_list");
                if (consumeSuccObj == null) {
                    consume_succ_list = null;
                } else {
                    consume_succ_list = (List<Purchase>)consumeSuccObj;
                }

                if (consume_fail_map != null && consume_fail_map.size() > 0) {
                    for (Purchase purchase : consume_fail_map.keySet()) {
                        IabResult iabResult = consume_fail_map.get(purchase);
                        if (purchase != null && iabResult != null) {
                            String errorMsg = "[" + iabResult.getResponse() + "]:" + iabResult.getMessage();
                            gpReport(activity.getApplicationContext(), CONSUME_MULTI_FAIL, errorMsg, purchase);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure of the whole batch is only logged, not reported.
                LogHelper.i(TAG, "comsumeMultiAsyn error! code=" + code + " errorMsg=" + msg);
            }
        });
    }

    /**
     * 处理一次性发送多个商品
     *
     * @param activity      上下文
     * @param purchaseList  购买商品列表
     * @param callback      购买结果回调
     */
    private void handleMultiPurchasesSendGoods(Activity activity, List<Purchase> purchaseList, BasePurchasePresenter.PurchaseCallback callback) {
        LogHelper.i(TAG, "handleMulitPurchasesSendGoods purchaseList size = " + (purchaseList == null ? "null" : purchaseList.size()));
        // Nothing is delivered for a null or empty list, so the callback receives no success.
        if (purchaseList == null || purchaseList.size() == 0) {
            LogHelper.i(TAG, "handleMulitPurchasesSendGoods purchaseList is empty!");
            return;
        }

        // Only the final index passes isLast true: with 3 purchases the calls carry false, false,
        // true, and the caller gets one onSuccess per delivery with that flag.
        for (int i = 0; i < purchaseList.size(); i++) {
            if (i == purchaseList.size() - 1) {
                sendGoods(activity, true, purchaseList.get(i), callback);
            } else {
                sendGoods(activity, false, purchaseList.get(i), callback);
            }
        }
    }

    /**
     * 从google错误信息中获取错误码
     *
     * @param errorMsg    错误信息
     */
    @Override
    public String getErrorCode(String errorMsg){
        // Lazily captures the text between the first "[" and the next ":]". For "x [-1002:] y" it
        // returns "-1002"; with no match, "" is returned.
        String errorCode = "";
        Pattern pattern = Pattern.compile("\\[(.*?)\\:]");
        Matcher matcher = pattern.matcher(errorMsg);
        if(matcher.find()) {
            errorCode = matcher.group(1);
        }
        return errorCode;
    }

    /**
     * 检查是否开启权限
     *
     * @param activity    上下文
     */
    public boolean applyPermission(Activity activity) {
        // True when the check reports no permission; because checkPermission returns true on an
        // exception, an exception makes this false.
        return !checkPermission(activity);
    }

    private boolean checkPermission(Context context) {
        try {
            // Asks the permission helper about the Play Store package.
            return FloatWindowPermissionsUtils.checkPermission(context, GOOGLE_PLAY_PACKAGENAME);
        } catch (Exception e) {
            LogHelper.e(TAG, "checkPermission error:" + e.getMessage());
        }
        return true;
    }

    /**
     * 销毁
     *
     * @param activity    上下文
     */
    @Override
    public void onDestroy(Activity activity) {
        // Resets the retry counter so the next purchase gets its retry again, sets the cancel flag
        // so pending steps stop at their checks, and disposes the billing singleton.
        if (mQueryRetryTimes != null) {
            mQueryRetryTimes.set(0);
        }
        setCancelState(true);
        BillingApi.getInstance().dispose();
    }

    /**
     * 启动Activity返回
     *
     * @param activity      上下文
     * @param requestCode   返回码
     * @param resultCode    结果码
     * @param data          返回信息
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the result straight to BillingApi; this presenter does not inspect the request or
        // result codes.
        BillingApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 处理谷歌支付初始化
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    private void handleInit(Activity activity, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback callback) {
        // Type 1 takes the one-time path, type 2 the subscription path; any other value takes
        // neither branch and no callback is made.
        if (purchaseInfo.getPurchaseType() == 1) {
            queryInventory(activity, purchaseInfo, callback);
        } else if (purchaseInfo.getPurchaseType() == 2) {
            // Without subscription support, SERVICE_INIT_FAIL is reported with the localized
            // message and the caller gets 10003.
            if (!BillingApi.getInstance().isSubscriptionsSupported()) {
                String failedMsg = activity.getString(ResourceUtils.getStringId(activity, "r1_gp_subscriptions_are_not_available"));
                gpReport(activity.getApplicationContext(), SERVICE_INIT_FAIL, failedMsg, purchaseInfo);
                if (callback != null) {
                    callback.onFailure(10003, failedMsg);
                }
            } else {
                querySubscriptionInventory(activity, purchaseInfo, callback);
            }
        }
    }

    /**
     * 查询可用订阅服务
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    public void querySubscriptionInventory(final Activity activity, final PurchaseInfo purchaseInfo, final BasePurchasePresenter.PurchaseCallback callback) {
        // Same cancellation check as the other steps, though this method is not synchronized.
        if (isCancel()) {
            LogHelper.d(TAG, "querySubscriptionInventory isCancel=" + isCancel());
            if(callback != null){
                callback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // Failures share mQueryRetryTimes and handleQueryFailure with the one-time query.
        BillingApi.getInstance().querySubscriptionInventory(activity, purchaseInfo.getProductId(), new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                handleQuerySubscriptionSuccess(activity, purchaseInfo, response, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                String reportMsg = msg + " retryTimes=" + mQueryRetryTimes.get();
                gpReport(activity.getApplicationContext(), QUERY_PRODUCT_INFO_FAIL, reportMsg, purchaseInfo);
                handleQueryFailure(activity, code, msg, purchaseInfo, callback);
            }
        });
    }

    /**
     * 处理服务订阅查询成功回调
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param infos         查询商品结果：skuDetail - 商品详情
     * @param callback      购买结果回调
     */
    protected void handleQuerySubscriptionSuccess(Activity activity, PurchaseInfo purchaseInfo, Map<String, Object> infos, BasePurchasePresenter.PurchaseCallback callback){
        // Only "skuDetail" is read; unlike handleQuerySuccess, pending purchases are not handled
        // here.
        Object skuDetailObj = infos.get("skuDetail");
        SkuDetails skuDetail = null;
        if (skuDetailObj != null) {
            skuDetail = (SkuDetails)skuDetailObj;
        }

        // 缓存商品skuDetails数据
        saveGPProductInfo(activity.getApplicationContext(), purchaseInfo.getProductId(), skuDetail);
        getSDKOrderId(activity, purchaseInfo, skuDetail, callback);
    }

    /**
     * 处理获取游戏服务器SDK平台的OrderId的成功回调通知
     * @param activity       上下文
     * @param result        响应结果数据
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    protected void handleNewGetSDKPlatformOrderIdSuccess(Activity activity, Map<String, Object> result, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback callback){
        // The orderId is taken through toString and routed by purchase type, 1 to launchGPPurchase
        // and 2 to launchSubscriptionPurchaseFlow; any other type does nothing. A missing orderId
        // fails with 10001.
        if (null != result && result.get("orderId") != null) {
            String orderId = result.get("orderId").toString();
            if(purchaseInfo.getPurchaseType() == 1){
                launchGPPurchase(activity, purchaseInfo, orderId, callback);
            } else if(purchaseInfo.getPurchaseType() == 2){
                launchSubscriptionPurchaseFlow(activity, purchaseInfo, orderId, callback);
            }
        } else {
            LogHelper.w(TAG, "getSDKOrderId request sdk server error！the orderId is null!");
            if(callback != null){
                callback.onFailure(10001, "get sdk orderId error!");
            }
        }
    }

    /**
     * 启动Google服务支付流程
     *
     * @param activity      上下文
     * @param purchaseInfo  当前购买信息
     * @param orderId       服务端获取的订单ID
     * @param callback      购买结果回调
     */
    public synchronized void launchSubscriptionPurchaseFlow(final Activity activity, final PurchaseInfo purchaseInfo, String orderId, final BasePurchasePresenter.PurchaseCallback callback) {
        if (isCancel()) {
            LogHelper.d(TAG, "launchSubscriptionPurchaseFlow isCancel=" + isCancel());
            if(callback != null){
                callback.onFailure(-1, activity.getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }

        // On success the subscription is delivered with isLast true and, unlike launchGPPurchase,
        // nothing is consumed.
        BillingApi.getInstance().launchSubscriptionPurchaseFlow(activity, purchaseInfo.getProductId(), orderId, new FunctionCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // 谷歌支付成功，调用游戏接口发货
                sendGoods(activity, true, purchase, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                gpReport(activity.getApplicationContext(), PURCHASE_FAIL, msg, purchaseInfo);
                if(callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * 使用Action Chain进行购买处理
     *
     * @param activity      上下文
     * @param googleApiKey  谷歌Api key
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    public void purchaseWithActionChain(Activity activity, String googleApiKey, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback callback) {
        // The chain runs these actions in list order starting at index 0, with this presenter and
        // the caller's callback; proceed receives the API key.
        List<NameAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new QueryAction("QueryAction"));
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        actions.add(new PurchaseAction("PurchaseAction"));
        actions.add(new ConsumeAction("ConsumeAction"));
        actions.add(new DeliverAction("DeliverAction"));
        actions.add(new PrepareResupplyAction("PrepareResupplyAction"));
        actions.add(new ResupplyAction("ResupplyAction"));
        PurchaseActionChain actionChain = new PurchaseActionChain(activity, actions, 0, purchaseInfo, this, callback);
        actionChain.proceed(googleApiKey);
    }

    /**
     * 使用Action Chain进行订阅消费处理
     *
     * @param activity      上下文
     * @param googleApiKey  谷歌Api key
     * @param purchaseInfo  当前购买信息
     * @param callback      购买结果回调
     */
    public void subsPurchaseWithActionChain(Activity activity, String googleApiKey, PurchaseInfo purchaseInfo, BasePurchasePresenter.PurchaseCallback callback) {
        // Differs from purchaseWithActionChain by adding SubsInitAction after InitAction, using
        // SubsQueryAction and SubsPurchaseAction, and having no ConsumeAction.
        List<NameAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new SubsInitAction("SubsInitAction"));
        actions.add(new SubsQueryAction("SubsQueryAction"));
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        actions.add(new SubsPurchaseAction("SubsPurchaseAction"));
        actions.add(new DeliverAction("DeliverAction"));
        actions.add(new PrepareResupplyAction("PrepareResupplyAction"));
        actions.add(new ResupplyAction("ResupplyAction"));
        PurchaseActionChain actionChain = new PurchaseActionChain(activity, actions, 0, purchaseInfo, this, callback);
        actionChain.proceed(googleApiKey);
    }

    /*=============游戏扩展方法==========*/

    public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetail, ResultCallback<String> callback){
    }

    /**
     * getSDKOrderId calls this overload; its body is empty here, so the flow goes on only if an
     * implementation invokes the callback.
     */
    public void requestSDKServerGetOrderId(final Activity activity, final PurchaseInfo purchaseInfo, final SkuDetails skuDetail, final BasePurchasePresenter.PurchaseCallback callback){
    }

    @Override
    public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, Object skuDetail, ResultCallback<String> callback) {
        // Dispatches on the runtime type. Anything other than SkuDetails is logged by class name
        // and the callback is not called.
        if (skuDetail instanceof SkuDetails) {
            requestSDKServerGetOrderId(activity, purchaseInfo, (SkuDetails) skuDetail, callback);
        } else {
            LogHelper.w(TAG, "requestSDKServerGetOrderId the sduDetail[" + skuDetail.getClass().getName() + "] is error!");
        }
    }

    public void requestSDKServerSendGoods(Activity activity, Purchase purchase, ResultCallback<String> callback){

    }

    /**
     * sendGoods calls this overload and waits for it to invoke the callback.
     */
    public void requestSDKServerSendGoods(Activity activity, Purchase purchase, BasePurchasePresenter.PurchaseCallback callback){

    }

    @Override
    public void requestSDKServerSendGoods(Activity activity, Object purchase, ResultCallback<String> callback) {
        // Dispatches on the runtime type as above; a non-Purchase value is logged and the callback
        // is not called.
        if (purchase instanceof Purchase) {
            requestSDKServerSendGoods(activity, (Purchase)purchase, callback);
        } else {
            LogHelper.w(TAG, "requestSDKServerSendGoods the purchase[" + purchase.getClass().getName() + "] is error!");
        }
    }

    @Override
    public RequestEntity getDeliverParams(Object obj){
        RequestEntity requestEntity = null;
        // The cast makes the compiler choose the Purchase overload instead of calling this method
        // again; other objects go to the superclass.
        if (obj instanceof Purchase) {
            requestEntity = getDeliverParams((Purchase)obj);
        } else {
            requestEntity = super.getDeliverParams(obj);
        }
        return requestEntity;
    }

    /**
     * Returns a new, empty RequestEntity in this class.
     */
    public RequestEntity getDeliverParams(Purchase obj){
        return new RequestEntity();
    }
}
