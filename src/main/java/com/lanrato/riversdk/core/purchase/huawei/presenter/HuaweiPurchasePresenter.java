/*
 * Runs a Huawei in-app purchase as a chain of asynchronous steps. Each step starts only inside the
 * previous step's callback. First it queries HMS for the product's details. Then the subclass hook
 * requestServerGetHuaweiOrderId fetches the request id, signature and merchant fields from the
 * game's server. Finally it starts HMS productPay and checks the returned signature with the
 * configured pay key. Failures at each stage go to the caller's PurchaseCallback, and
 * product-query and payment failures are also passed to report. The report overloads turn
 * PurchaseInfo or a Google Play Purchase into a flat map, save it locally through DBHelper and
 * send a JSON summary through AFSDKHelper.
 */
package com.lanrato.riversdk.core.purchase.huawei.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.purchase.dao.AFSDKHelper;
import com.lanrato.riversdk.core.purchase.dao.DBHelper;
import com.lanrato.riversdk.core.purchase.huawei.utils.HuaweiUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetProductDetailsHandler;
import com.huawei.android.hms.agent.pay.handler.ProductPayHandler;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductDetailRequest;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.pay.ProductDetailResult;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because the server round trip that yields the order id and sign is left to subclasses.
 * Everything else in the purchase chain is implemented here.
 */
public abstract class HuaweiPurchasePresenter implements IActivityPresenter {
    public static final String TAG = "HuaweiPurchasePresenter";

    /**
     * Channel label passed to AFSDKHelper.reportPurchaseErrorInfo, so error reports from this
     * presenter are tagged as Huawei.
     */
    public static final String HUAWEI = "huawei";


    /**
     * Passed as the report code when the product query fails. The caller's callback instead
     * receives whatever code the query step itself returned.
     */
    public static final int QUERY_PRODUCT_INFO_FAIL = 10001;
    public static final int GET_ORDERID_FAIL = 10003;

    /**
     * Report code for payment failures. handleQueryResult also passes it to the callback when no
     * matching product is found.
     */
    public static final int PURCHASE_FAIL = 10004;



    /**
     * Entry point of the purchase chain. Nothing is awaited here: the result reaches
     * purchaseCallback later, from inside the HMS and server callbacks. If purchaseInfo is null,
     * the callback fails immediately and the activity is finished.
     */
    public void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo, final BasePurchasePresenter.PurchaseCallback purchaseCallback) {
        if (purchaseInfo == null) {
            purchaseCallback.onFailure(QUERY_PRODUCT_INFO_FAIL,activity.getString(ResourceUtils.getStringId(activity, "r1_hw_purchase_info_exception")));
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        //1.查询商品信息
        getProductDetail(activity, purchaseInfo.getProductId(), new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onFailure(int returnCode, String msg) {
                // The report carries QUERY_PRODUCT_INFO_FAIL, while the callback receives
                // returnCode, which handleQueryResult sets to PURCHASE_FAIL.
                report(activity.getApplicationContext(), QUERY_PRODUCT_INFO_FAIL, msg, purchaseInfo);
                purchaseCallback.onFailure(returnCode, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> resultData) {
                //查询商品成功后
                ProductDetail productDetail = (ProductDetail) resultData.get("productDetail");
                String productNo = productDetail.getProductNo();
                String priceInfo = productDetail.getPrice();
                //2.请求CP获取订单号
                getHuaweiOrderId(activity,purchaseInfo,productNo,priceInfo,purchaseCallback);
            }
        });

    }

    /**
     * 获取华为订单号
     * @param activity
     * @param purchaseInfo
     * @param purchaseCallback
     */
    private void getHuaweiOrderId(final Activity activity,final PurchaseInfo purchaseInfo,String productNo,String priceInfo ,
                                  final BasePurchasePresenter.PurchaseCallback purchaseCallback){
        //3.1 请求CP获取orderId,sign等参数
        requestServerGetHuaweiOrderId(activity,purchaseInfo, productNo,priceInfo,new BasePurchasePresenter.PurchaseCallback(){

            @Override
            public void onFailure(int returnCode, String msg) {
                purchaseCallback.onFailure(returnCode, msg);
            }

            @Override
            public void onError(int returnCode, String msg, Map<String,Object> data) {
                purchaseCallback.onError(returnCode, msg,data);
            }

            @Override
            public void onSuccess(Map<String, Object> resultData) {
                handleGetOrderIdSuccess(activity, resultData,purchaseInfo,purchaseCallback);
            }
        });
    }

    /**
     * 处理拿到order id后，进行充值操作
     * @param activity
     * @param resultData
     * @param purchaseInfo
     * @param purchaseCallback
     */
    private void handleGetOrderIdSuccess(final Activity activity,final Map<String, Object> resultData, final PurchaseInfo purchaseInfo, final BasePurchasePresenter.PurchaseCallback purchaseCallback){
        //获取订单信息
        JSONObject data = (JSONObject) resultData.get("data");
        String sign;
        String requestId;
        String merchantName;
        String extReserved;
        sign = data.optString("sign");
        requestId = data.optString("requestId");
        merchantName = data.optString("merchantName");
        extReserved = data.optString("extReserved");
        //使用从CP服务器获取的请求数据，请求华为服务进行支付
        final String hwPayKey = HuaweiUtils.getHuaweiPayKey(activity);

        final ProductPayHandler productPayHandler = new ProductPayHandler() {
            @Override
            public void onResult(int retCode, ProductPayResultInfo payInfo) {
                // Success requires both retCode 0 and a non-null result. A zero code with a null
                // payInfo falls through to the final else branch and is handled as a failure.
                if (retCode == 0 && payInfo != null) {
                    // A payment HMS reports as successful is passed to the caller as a success
                    // only if its signature verifies against the pay key. Otherwise the caller
                    // gets onFailure with the zero retCode and the sign-exception text, and
                    // nothing is reported.
                    boolean isSuccess = PaySignUtil.checkSign(payInfo, hwPayKey); //调用验签工具类验签
                    LogHelper.d(TAG, "PMS pay: onResult: pay success and checksign=" + isSuccess + "\n");
                    if (isSuccess) {
                        String payMsg = activity.getString(ResourceUtils.getStringId(activity, "r1_hw_pay_success"));
                        LogHelper.d(TAG, payMsg + ", retCode=" + retCode + "\n");
                        Map<String, Object> data = new HashMap<>();
                        data.put("msg", payMsg);
                        data.put("productId", purchaseInfo.getProductId());
                        purchaseCallback.onSuccess(data);
                    } else {
                        LogHelper.d(TAG, "Signature failed, need to query order statu,, retCode=" + retCode + "\n");
                        String exceptionMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_pay_sign_exception"));
                        purchaseCallback.onFailure(retCode, exceptionMsg);
                    }
                } else if (retCode == -1005 || retCode == 30002 || retCode == 30005){
                    LogHelper.d(TAG, "PMS pay: need wait for result\n");
                    handlePurchaseFailed(activity,retCode,payInfo,purchaseInfo,purchaseCallback);
                }else {
                    //支付失败，出现错误
                    handlePurchaseFailed(activity,retCode,payInfo,purchaseInfo,purchaseCallback);
                }
            }
        };
        // The request carries the server-issued requestId and sign unchanged. The sign has to
        // match the fields set in createProductPayReq, since none of them are re-signed on the
        // device.
        ProductPayRequest productPayRequest = createProductPayReq(activity, purchaseInfo.getProductId(), requestId, sign, merchantName, extReserved);
        HMSAgent.Pay.productPay(productPayRequest, productPayHandler);
    }

    /**
     * When payInfo carries a non-empty error message, that message is reported and passed to
     * purchaseCallback in place of the one the code selects. payInfo may be null.
     */
    private void handlePurchaseFailed(Activity activity, int retCode, ProductPayResultInfo payInfo, PurchaseInfo purchaseInfo,BasePurchasePresenter.PurchaseCallback purchaseCallback){
        String payMsg;
        if (payInfo != null && !TextUtils.isEmpty(payInfo.getErrMsg())){
            payMsg = payInfo.getErrMsg();
        } else switch (retCode) {
            case 30000:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_pay_cancel"));
                break;
            case 30002:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_pay_timeout"));
                break;
            case 30005:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_pay_network_exception"));
                break;
            case 30012:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_order_processing"));
                break;
            case 30013:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_order_not_processing"));
                break;
            case 30101:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_account_inconsistent"));
                break;
            case 30102:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_name_authentication_failed"));
                break;
            case 40001:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_merchant_not_exist"));
                break;
            case 40002:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_merchant_licensing_failed"));
                break;
            default:
                payMsg = activity.getString(ResourceUtils.getStringId(activity,"r1_hw_other_exception"));
                break;
        }

        // Every failed payment that reaches here is both reported with PURCHASE_FAIL and passed to
        // the callback with the original retCode.
        report(activity.getApplicationContext(),PURCHASE_FAIL,payMsg,purchaseInfo);
        LogHelper.d(TAG, "PMS pay: onResult: pay msg=" + payMsg + ",retCode=" + retCode + "\n");
        purchaseCallback.onFailure(retCode, payMsg);
    }

    /**
     * 请求CP服务器，获取huawei sdk支付支付接口所需参数
     */
    public abstract void requestServerGetHuaweiOrderId(Activity activity,final PurchaseInfo purchaseInfo,String productNo,String priceInfo ,final BasePurchasePresenter.PurchaseCallback callback);




    /**
     * 查询商品信息
     * @param activity
     * @param productNo
     * @param callback
     */
    private void getProductDetail(final Activity activity, final String productNo,final FunctionCallback<Map<String, Object>> callback) {
        LogHelper.d(TAG, "getProductDetails: begin");
        // 请求商品信息，CP提供
        ProductDetailRequest request = new ProductDetailRequest();
        String appID = HuaweiUtils.getHuaweiAppId(activity);
        String merchantID = HuaweiUtils.getHuaweiCpId(activity);

        // The query's requestId is a 17-digit timestamp (year down to milliseconds) followed by a
        // 5-digit random suffix.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The remainder of any int by 100000 lies between -99999 and 99999, so negating it keeps
        // it in 0..99999 without overflow. For example, a remainder of -42 becomes 42 and is
        // formatted as "00042" by %05d.
        int randNum = new SecureRandom().nextInt() % 100000;
        if (randNum < 0) {
            randNum = -randNum;
        }
        // Kept final so the result handler can log the id the query was sent with next to the one
        // HMS returns.
        final String requestId = String.format("%s%05d", simpleDateFormat.format(new Date()), randNum);

        request.merchantId = merchantID;
        request.applicationID = appID;
        request.requestId = requestId;

        // 商品ID
        request.productNos = productNo;

        HMSAgent.Pay.getProductDetails(request, new GetProductDetailsHandler() {
            @Override
            public void onResult(int rstCode, ProductDetailResult result) {
                LogHelper.d(TAG, "getProductDetails: getRequestId=" + requestId + " rst:" + rstCode + " result:" + (result != null ? result.getProductList() : null));
                handleQueryResult(activity,productNo,rstCode,result,callback);
            }
        });
    }

    /**
     * Searches the returned list for the requested product and stops at the first case-insensitive
     * match, so "gem_100" matches "GEM_100". A null result, a null or empty list, or no match all
     * end in a single onFailure with PURCHASE_FAIL and the query-exception text.
     */
    private void handleQueryResult(Activity activity,String productNo,int rstCode, ProductDetailResult result,FunctionCallback<Map<String, Object>> callback){
        if (result != null) {
            LogHelper.d(TAG, "getProductDetails: getRequestId=" + result.getRequestId() + " rstCode=" + rstCode);


            // 查询成功，商品列表如果大于0，是可用商品
            List<ProductDetail> products = result.getProductList();

            Map<String, Object> data = new HashMap<>();
            if (products != null) {
                for (int i = 0; i < products.size(); i++) {
                    ProductDetail product = products.get(i);
                    LogHelper.d(TAG, "getProductDetails: No=" + product.getProductNo() + "\n Title=" + product.getProductName() + "\n Desc=" + product.getProductDesc() +
                            "\n Price=" + product.getPrice() + "\n");

                    if (productNo.equalsIgnoreCase(product.getProductNo())) {
                        data.put("productDetail", product);
                        callback.onSuccess(data);
                        return;
                    }
                }

            }
            // 查询失败，输出失败原因
            List<ProductFailObject> productsFailList = result.getFailList();

            if (productsFailList != null) {
                for (int i = 0; i < productsFailList.size(); i++) {
                    ProductFailObject failed = productsFailList.get(i);

                    LogHelper.d(TAG, "getProductDetailsFail: No=" + failed.getProductNo() + "  rstCode=" + failed.getCode() + "  msg=" + failed.getMsg() + "\n");
                }
            }
        } else {
            LogHelper.e(TAG, "getProductDetails result is null! error=" + rstCode);
        }
        callback.onFailure(PURCHASE_FAIL,activity.getString(ResourceUtils.getStringId(activity,"r1_hw_query_exception")));
    }

    /**
     * Fills the HMS pay request from the app and merchant ids stored via HuaweiUtils, plus the
     * server-supplied fields. sdkChannel, urlVer and serviceCatalog are fixed values, and all of
     * them are part of what the server-side sign has to cover.
     */
    private ProductPayRequest createProductPayReq(Activity activity, String productNo,String requestId,String sign,String merChantName,String extReserved) {
        ProductPayRequest payReq = new ProductPayRequest();

        String appID = HuaweiUtils.getHuaweiAppId(activity);
        String merchantID = HuaweiUtils.getHuaweiCpId(activity);

        payReq.merchantId = merchantID;
        payReq.applicationID = appID;
        payReq.productNo = productNo;
        payReq.requestId = requestId;
        payReq.sdkChannel = 1;
        payReq.urlVer = "2";
        payReq.merchantName = merChantName;
        payReq.serviceCatalog = "X6";
        payReq.extReserved = extReserved;

        LogHelper.d(TAG, "merchantId=" + merchantID + ",applicationID=" + appID + ",productNo=" +productNo + ",appId=" + appID +
                ",requestId=" + requestId + ",sdkChannel=1,urlVer=2");
        payReq.sign = sign;
        // Logs the locally computed string-to-sign next to the server's sign, so a signature
        // mismatch can be compared by hand.
        LogHelper.d(TAG, "payReq-sign-getStringForSign:" + PaySignUtil.getStringForSign(payReq));
        LogHelper.d(TAG, "payReq-sign-sever:" + payReq.sign);

        return payReq;
    }


    /**
     * Flattens PurchaseInfo, the login account and the SDK config's PRODUCTID and GAMECODE into a
     * Bundle. That Bundle becomes a RequestEntity and is passed to the map-based report. This
     * overload puts no userId into the Bundle. A null purchaseInfo still produces a report with
     * only the account and game fields.
     */
    public void report(final Context context, int errorCode, String errorMsg, final PurchaseInfo purchaseInfo) {
        //统一参数，供获取、设置
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle extStrs = new Bundle();
        if(purchaseInfo!=null){
            extStrs.putString("productId", purchaseInfo.getProductId());
            extStrs.putString("serverId", purchaseInfo.getServerId());
            extStrs.putString("roleId", purchaseInfo.getRoleId());
            extStrs.putString("roleName", purchaseInfo.getRoleName());
            extStrs.putString("roleLevel", purchaseInfo.getRoleLevel());
            extStrs.putString("cpOrderId", purchaseInfo.getCpOrderId());
            extStrs.putString("remark", purchaseInfo.getRemark());
            extStrs.putString("serverId", purchaseInfo.getServerId());
        }
        extStrs.putString("loginAccount", loginAccount);
        extStrs.putString("gameId", gameId);
        extStrs.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(extStrs);
        report(context, errorCode, errorMsg, requestEntity);
    }

    /**
     * Variant for Google Play purchases. It adds userId, and also the raw purchase JSON and its
     * signature, so only reports built here contain the purchaseData key checked later.
     */
    public void report(final Context context, int errorCode, String errorMsg, final Purchase purchase) {
        //统一参数，供获取、设置
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle extStrs = new Bundle();
        if(purchase!=null){
            extStrs.putString("productId", purchase.getSku());
            extStrs.putString("purchaseData", purchase.getOriginalJson());
            extStrs.putString("dataSignature", purchase.getSignature());
            // The developer payload is stored under "orderId".
            extStrs.putString("orderId",purchase.getDeveloperPayload());
        }
        extStrs.putString("loginAccount", loginAccount);
        extStrs.putString("userId", userId);
        extStrs.putString("gameId", gameId);
        extStrs.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(extStrs);
        report(context, errorCode, errorMsg, requestEntity);
    }

    /**
     * Each call does two things. It saves a copy locally through DBHelper under a key made from
     * errorCode, userId and the current time, and it sends a JSON summary through AFSDKHelper. A
     * null map is logged and nothing is saved or sent.
     */
    public void report(Context context,int errorCode,String msg,Map<String,String> reportMap){
        LogHelper.i(TAG,"report flag=" + errorCode +" msg=" + msg);
        if(reportMap == null){
            LogHelper.w(TAG,"report flag=" + errorCode +" reportMap is null！");
            return;
        }
        //获取上报数据中的userid
        String userId = reportMap.get("userId");
        //本地保存上报数据
        String key = errorCode + "-" + userId + "-" + CommonUtils.getSystemTimeMillis();
        String errorMsg = errorCode  + " fail msg=" + msg;
        // Changes the caller's map: its "msg" entry is overwritten with the combined
        // code-and-message text before it is saved.
        reportMap.put("msg", errorMsg);
        DBHelper.getInstance().saveData(context, key, reportMap);
        //上报数据内容添加具体错误信息
        JSONObject extData =  new JSONObject();
        try{
            extData.put("msg",errorMsg);
            extData.put("errorCode",errorCode);
            extData.put("userId",userId);
            extData.put("gameId",reportMap.get("gameId"));
            extData.put("gameCode",reportMap.get("gameCode"));
            extData.put("packageName",reportMap.get("packageName"));
            extData.put("loginAccount",reportMap.get("loginAccount"));

            if(reportMap.containsKey("purchaseData")){
                extData.put("purchaseData",reportMap.get("purchaseData"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        AFSDKHelper.reportPurchaseErrorInfo(context, HUAWEI,extData.toString());
    }

    /**
     * None of the IActivityPresenter lifecycle hooks do anything here. The purchase chain advances
     * only through the HMS and server callbacks, not through activity events.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
