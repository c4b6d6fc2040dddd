/*
 * Static helpers for the purchase flow: starting the Google Play purchase activity, saving a
 * PurchaseInfo's fields through PurchaseDao, and passing error results to an SDKCallback.
 * setWebviewCallback registers a ShowViewCallback with the SDKCallbackInstance singleton under the
 * WEBVIEW type. As a result, the error goes to the caller only once that view is dismissed, not
 * when it is registered. errorCallback is the shared last step that builds the result map.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManager {

    public final static String TAG = "PurchaseManager";

    /**
     * Starts GooglePlayV3Activity only when CommonUtils judges the activity valid; otherwise
     * nothing is launched and the caller gets no signal.
     */
    public static void openGooglePlayPurchase(Activity activity, String googleApiKey, String iViewClassPath, PurchaseInfo purchaseInfo) {
        Bundle purchaseBundle = new Bundle();
        purchaseBundle.putString("productId", purchaseInfo.getProductId());
        purchaseBundle.putString("serverId", purchaseInfo.getServerId());
        purchaseBundle.putString("roleId", purchaseInfo.getRoleId());
        purchaseBundle.putString("roleName", purchaseInfo.getRoleName());
        purchaseBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        purchaseBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        purchaseBundle.putString("remark", purchaseInfo.getRemark());
        purchaseBundle.putInt("purchaseType", purchaseInfo.getPurchaseType());

        if (CommonUtils.isValidActivity(activity)) {
            Intent tagIntent = new Intent(activity, GooglePlayV3Activity.class);
            // The activity receives the API key, the class path of the IView to show, and the
            // PurchaseInfo object itself as intent extras.
            tagIntent.putExtra("GOOGLE_API_KEY", googleApiKey);
            tagIntent.putExtra("IVIEW_CLASS_PATH", iViewClassPath);
            // Intent.putExtra with an object argument only compiles for Serializable or Parcelable
            // types, so PurchaseInfo must remain one of them.
            tagIntent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(tagIntent);
        }
    }

    /**
     * Copies each purchase field under a PREF_ key, with purchase type stored as an int, and hands
     * the bundle to PurchaseDao with the application context instead of the activity.
     */
    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        PurchaseDao purchaseDao = new PurchaseDao();
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * The values are captured by the anonymous callback, so the error reported on dismissal uses
     * the statusCode, msg and callback given here.
     */
    protected static void setWebviewCallback(final int statusCode, final String msg, final SDKCallback callback) {
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            // Showing the view triggers nothing; only dismissal delivers the result.
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                errorCallback(statusCode, msg, callback);
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * A null callback drops the result. The map gets "msg" only for a non-empty message, so
     * errorCallback(10004, "", cb) calls cb.onResult(10004, {}) with an empty map.
     */
    protected static void errorCallback(int statusCode, String msg, SDKCallback callback) {
        if (null != callback) {
            Map<String, String> dataMap = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(msg)) {
                dataMap.put("msg", msg);
            }
            callback.onResult(statusCode, dataMap);
        }
    }
}
