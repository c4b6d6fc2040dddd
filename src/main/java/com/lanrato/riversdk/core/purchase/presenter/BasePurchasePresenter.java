/*
 * Shared base for store purchase presenters that serve Google Play and ONE store. It caches
 * product details as Gson JSON through PurchaseDao, logs a one-time first-purchase event to
 * Facebook, and opens a resupply dialog for a purchase that needs redelivery. It also records
 * purchase failures locally through DBHelper before sending them to AFSDKHelper. Reports built
 * from a PurchaseInfo or a store purchase are flattened into a Bundle wrapped in a RequestEntity,
 * while map-based reports go to the private report method that stores and sends. Lifecycle hooks
 * and server calls are empty defaults; subclasses must implement startPurchase. A cancel flag set
 * by onBackPressed is held in an AtomicBoolean.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.purchase.dao.AFSDKHelper;
import com.lanrato.riversdk.core.purchase.dao.DBHelper;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseData;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePurchasePresenter implements IActivityPresenter {
    public final static String TAG = "BasePurchasePresenter";

    /**
     * Event keys passed to AFSDKHelper so each failure report names the store it came from.
     */
    public final static String ONESTORE = "onestore";
    public final static String GOOGLE_PLAY = "googleplay";

    /**
     * Failure codes used as failType in reports; the stored message starts with this number, so
     * PURCHASE_FAIL produces a message such as "10004 fail msg=timeout".
     */
    public final static int SERVICE_INIT_FAIL = 10000;
    public final static int QUERY_PRODUCT_INFO_FAIL = 10001;
    public final static int GET_ORDERID_FAIL = 10003;
    public final static int PURCHASE_FAIL = 10004;
    public final static int CONSUME_FAIL = 10005;
    public final static int SEND_GOOD_FAIL = 10006;
    public final static int CONSUME_MULTI_FAIL = 10007;


    /**
     * Created in the constructor; the null checks in the methods below matter only if a subclass
     * clears it.
     */
    protected PurchaseDao mPurchaseDao = null;

    protected AtomicBoolean isCancel = new AtomicBoolean(false);//按返回键时设置

    /**
     * Keys of the map read by doResupply and doOneStoreResupply; a missing or null entry makes
     * those methods return without doing anything.
     */
    public static final String PURCHASE_INFO = "PURCHASE_INFO";
    public static final String REQUESTENTITY = "REQUESTENTITY";
    public static final String RESUPPLY_URL = "RESUPPLY_URL";

    public BasePurchasePresenter() {
        mPurchaseDao = new PurchaseDao();
    }

    /**
     * Empty defaults, so a subclass overrides only the lifecycle hooks it needs.
     */
    @Override
    public void onCreate(Activity activity) {}

    @Override
    public void onStart(Activity activity) {}

    @Override
    public void onResume(Activity activity) {}

    @Override
    public void onPause(Activity activity) {}

    @Override
    public void onStop(Activity activity) {}

    @Override
    public void onDestroy(Activity activity) {}

    @Override
    public void onRestart(Activity activity) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Serialises the SkuDetails with Gson and stores it under the product id; an empty id or null
     * details stores nothing. getGPProductInfo reads the same entry back.
     */
    public void saveGPProductInfo(Context context, String productId, SkuDetails skuDetails){
        if(StringVerifyUtil.isNotEmpty(productId) && skuDetails != null){
            String productInfo = new Gson().toJson(skuDetails);
            if(mPurchaseDao != null){
                mPurchaseDao.setProductInfo(context, productId, productInfo);
            }
        }
    }

    /**
     * Returns null when the id is empty, nothing is stored, or the stored JSON does not parse; a
     * parse failure is logged, not thrown.
     */
    public SkuDetails getGPProductInfo(Context context, String productId){
        SkuDetails skuDetails = null;
        if(StringVerifyUtil.isNotEmpty(productId)){
            String productInfo = null;
            if(mPurchaseDao != null){
                productInfo = mPurchaseDao.getProductInfo(context, productId);
            }
            if(StringVerifyUtil.isNotEmpty(productInfo)){
                Gson gson = new Gson();
                try{
                    skuDetails = gson.fromJson(productInfo, SkuDetails.class);
                }catch(JsonSyntaxException e){
                    LogHelper.e(TAG, "getProductInfo parse json error!");
                }
            }
        }
        return skuDetails;
    }

    /**
     * Same storage as saveGPProductInfo, also keyed by product id, but it serialises a ONE store
     * ProductDetail.
     */
    public void saveOneProductInfo(Context context, String productId, ProductDetail productDetail){
        if(StringVerifyUtil.isNotEmpty(productId) && productDetail != null){
            String productInfo = new Gson().toJson(productDetail);
            if(mPurchaseDao != null){
                mPurchaseDao.setProductInfo(context, productId, productInfo);
            }
        }
    }

    /**
     * ONE store counterpart of getGPProductInfo; it returns null for an empty id, a missing entry
     * or unparseable JSON.
     */
    public ProductDetail getOneProductInfo(Context context, String productId){
        ProductDetail productDetail = null;
        if(StringVerifyUtil.isNotEmpty(productId)){
            String productInfo = null;
            if(mPurchaseDao != null){
                productInfo = mPurchaseDao.getProductInfo(context, productId);
            }
            if(StringVerifyUtil.isNotEmpty(productInfo)){
                Gson gson = new Gson();
                try{
                    productDetail = gson.fromJson(productInfo, ProductDetail.class);
                }catch(JsonSyntaxException e){
                    LogHelper.e(TAG, "getProductInfo parse json error!");
                }
            }
        }
        return productDetail;
    }

    /**
     * Logs the Facebook purchase event at most once per stored flag. The flag is cleared before
     * logging, so later calls read false. Without a dao the flag stays false and nothing is
     * logged.
     */
    public void reportFirstPurchase(Context context){
        boolean isFirstPurchase = false;
        if(mPurchaseDao != null){
            isFirstPurchase = mPurchaseDao.getFirstPurchase(context);
        }
        if(isFirstPurchase){
            if(mPurchaseDao != null){
                mPurchaseDao.setFirstPurchase(context, false);
            }
            SDKInformation.getInstance().getSdkConfigMap().getStringData("ADWORDS_APP_ID");
            SDKInformation.getInstance().getSdkConfigMap().getStringData("ADWORDS_PURCHASE_LABEL");
            FacebookWrapper.getInstance().logPurchaseEvent(context);
        }
    }

    /**
     * No-op defaults: the callbacks here are never invoked, so a caller waiting on them gets no
     * result unless a subclass overrides the method.
     */
    public void contactService(Activity activity) {

    }

    public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, Object productInfoObj, final ResultCallback<String> callback) {
    }

    public void requestSDKServerSendGoods(Activity activity, Object params, final ResultCallback<String> callback) {
    }

    public RequestEntity getDeliverParams(Object productInfoObj) {
        return new RequestEntity();
    }

    /**
     * Default returns the message unchanged; PurchasePresenter overrides it to extract the code.
     */
    public String getErrorCode(String errorMsg) {
        return errorMsg;
    }

    /**
     * The only abstract method; each store presenter supplies its purchase flow and reports the
     * outcome through PurchaseCallback.
     */
    public abstract void startPurchase(Activity activity, String productId, PurchaseInfo purchaseInfo, PurchaseCallback purchaseCallback);


    //处理补单
    public synchronized void doResupply(Activity activity, Map<String, Object> paramMap, OnContactServiceAction callback) {
        String resupplyUrl = paramMap.get(RESUPPLY_URL) == null ?"":paramMap.get(RESUPPLY_URL).toString();
        // A value of another type under PURCHASE_INFO throws ClassCastException here.
        Purchase purchase = paramMap.get(PURCHASE_INFO) == null ? null :(Purchase) paramMap.get(PURCHASE_INFO);
        RequestEntity requestEntity = paramMap.get(REQUESTENTITY) != null?(RequestEntity) paramMap.get(REQUESTENTITY):null;
        if (StringVerifyUtil.isNotEmpty(resupplyUrl) && purchase != null && requestEntity != null) {
            String requestId = "";
            String orderId = purchase.getDeveloperPayload();
            // Hashes the current millis concatenated with the developer payload. For millis 123
            // and payload "A1", the input is "123A1"; a null payload gives "123null". The time
            // part makes repeated requests for the same order differ.
            requestId = MD5Util.getMd5(CommonUtils.getSystemTimeMillis() + orderId);
            ResupplyPurchaseInfo purchaseResupplyInfo = new ResupplyPurchaseInfo(resupplyUrl, requestId, requestEntity);
            ResupplyManager.getInstance().showPurchaseResupplyDialog(activity, purchaseResupplyInfo,callback);
        }
    }

    /**
     * Same flow as doResupply, but it expects a ONE store PurchaseData under PURCHASE_INFO.
     */
    public synchronized void doOneStoreResupply(Activity activity, Map<String, Object> paramMap, OnContactServiceAction callback) {
        String resupplyUrl = paramMap.get(RESUPPLY_URL) == null ?"":paramMap.get(RESUPPLY_URL).toString();
        PurchaseData purchase = paramMap.get(PURCHASE_INFO) == null ? null :(PurchaseData) paramMap.get(PURCHASE_INFO);
        RequestEntity requestEntity = paramMap.get(REQUESTENTITY) != null?(RequestEntity) paramMap.get(REQUESTENTITY):null;
        if (StringVerifyUtil.isNotEmpty(resupplyUrl) && purchase != null && requestEntity != null) {
            String requestId = "";
            String orderId = purchase.getDeveloperPayload();
            requestId = MD5Util.getMd5(CommonUtils.getSystemTimeMillis() + orderId);
            ResupplyPurchaseInfo purchaseResupplyInfo = new ResupplyPurchaseInfo(resupplyUrl, requestId, requestEntity);
            ResupplyManager.getInstance().showPurchaseResupplyDialog(activity, purchaseResupplyInfo,callback);
        }
    }

    //上报
    public void gpReport(Context context, int failType, String errorMessage, PurchaseInfo purchaseInfo) {
        // Store-specific wrappers only choose the event key passed on.
        report(context, failType, errorMessage, GOOGLE_PLAY, purchaseInfo);
    }

    public void oneReport(Context context, int failType, String errorMessage, PurchaseInfo purchaseInfo) {
        report(context, failType, errorMessage, ONESTORE, purchaseInfo);
    }

    /**
     * Copies the purchase fields when purchaseInfo is present, always adds the login account and
     * the game ids from the SDK singletons, and passes the result on as a RequestEntity.
     */
    private void report(Context context, int failType, String errorMessage, String eventKey, PurchaseInfo purchaseInfo) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        Bundle reportBundle = new Bundle();
        if(purchaseInfo != null){
            reportBundle.putString("productId", purchaseInfo.getProductId());
            reportBundle.putString("serverId", purchaseInfo.getServerId());
            reportBundle.putString("roleId", purchaseInfo.getRoleId());
            reportBundle.putString("roleName", purchaseInfo.getRoleName());
            reportBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            reportBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            reportBundle.putString("remark", purchaseInfo.getRemark());
            reportBundle.putString("serverId", purchaseInfo.getServerId());
        }
        reportBundle.putString("loginAccount", loginAccount);
        reportBundle.putString("gameId", appId);
        reportBundle.putString("gameCode", gameCode);

        RequestEntity requestEntity  = new RequestEntity(reportBundle);
        report(context, failType, errorMessage, eventKey, requestEntity);
    }

    /**
     * Flattens the Google Play purchase into the bundle: sku, original JSON, signature, and
     * developer payload as orderId. It adds user and game ids; a null purchase still reports those
     * user fields.
     */
    public void gpReport(Context context, int failType, String errorMessage, Purchase purchase) {
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        Bundle reportBundle = new Bundle();
        if(purchase != null){
            reportBundle.putString("productId", purchase.getSku());
            reportBundle.putString("purchaseData", purchase.getOriginalJson());
            reportBundle.putString("dataSignature", purchase.getSignature());
            reportBundle.putString("orderId", purchase.getDeveloperPayload());
        }
        reportBundle.putString("loginAccount", loginAccount);
        reportBundle.putString("userId", userId);
        reportBundle.putString("gameId", appId);
        reportBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity  = new RequestEntity(reportBundle);
        gpReport(context, failType, errorMessage, requestEntity);
    }

    /**
     * ONE store counterpart that uses the same bundle keys, filled from PurchaseData.
     */
    public void oneReport(Context context, int failType, String errorMessage, PurchaseData purchaseData) {
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        Bundle reportBundle = new Bundle();
        if(purchaseData != null){
            reportBundle.putString("productId", purchaseData.getProductId());
            reportBundle.putString("purchaseData", purchaseData.getPurchaseData());
            reportBundle.putString("dataSignature", purchaseData.getSignature());
            reportBundle.putString("orderId", purchaseData.getDeveloperPayload());
        }
        reportBundle.putString("loginAccount", loginAccount);
        reportBundle.putString("userId", userId);
        reportBundle.putString("gameId", appId);
        reportBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity  = new RequestEntity(reportBundle);
        oneReport(context, failType, errorMessage, requestEntity);
    }

    public void gpReport(Context context, int failType, String errorMessage, Map<String, String> reportData) {
        report(context, failType, errorMessage, GOOGLE_PLAY, reportData);
    }

    public void oneReport(Context context, int failType, String errorMessage, Map<String, String> reportData) {
        report(context, failType, errorMessage, ONESTORE, reportData);
    }

    /**
     * Logs, stores and sends a single failure; a null map is logged as a warning and the report is
     * dropped.
     */
    private void report(Context context, int failType, String errorMessage, String eventKey, Map<String, String> reportData) {
        LogHelper.i(TAG, "report eventKey=" + eventKey +" flag=" + failType + " msg=" + errorMessage);
        if(reportData == null)   {
            LogHelper.w(TAG, "report eventKey=" + eventKey +" flag=" + failType + " reportMap is null！");
            return;
        }
        String userId = reportData.get("userId");
        // The id has the form failType-userId-millis, for example "10004-u1-123"; a missing userId
        // gives "10004-null-123".
        String reportId = failType+"-"+userId + "-" + CommonUtils.getSystemTimeMillis();
        String msg = failType + " fail msg=" + errorMessage;
        // This writes into the caller's map, so the stored row also carries the message; an
        // unmodifiable map would throw here.
        reportData.put("msg", msg);
        // Saved locally before the JSON is built and sent.
        DBHelper.getInstance().saveData(context, reportId, reportData);
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("msg", msg);
            reportJson.put("errorCode", failType);
            reportJson.put("userId", userId);
            reportJson.put("gameId", reportData.get("gameId"));
            reportJson.put("gameCode", reportData.get("gameCode"));
            reportJson.put("packageName", reportData.get("packageName"));
            reportJson.put("loginAccount", reportData.get("loginAccount"));
            // purchaseData is added only when the key exists, so map-based reports without a
            // purchase omit it.
            if(reportData.containsKey("purchaseData")){
                reportJson.put("purchaseData", reportData.get("purchaseData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AFSDKHelper.reportPurchaseErrorInfo(context, eventKey, reportJson.toString());
    }
    //end 上报

    public boolean isCancel(){
        if(isCancel != null){
            return isCancel.get();
        }
        return false;
    }
    /**
     * The only method here that can clear the cancel flag; onBackPressed only ever sets it to
     * true.
     */
    public void setCancelState(boolean cancelState){
        if(isCancel != null){
            isCancel.set(cancelState);
        }
    }

    public void onBackPressed(){
        setCancelState(true);
    };

    /**
     * Result channel for startPurchase: onSuccess and onError carry a parameter map, while
     * onFailure carries only a code and a message.
     */
    public interface PurchaseCallback {
        void onSuccess(Map<String, Object> paramsMap);

        void onError(int errorCode, String errorMessage, Map<String, Object> paramsMap);

        void onFailure(int errorCode, String errorMessage);
    }

}
