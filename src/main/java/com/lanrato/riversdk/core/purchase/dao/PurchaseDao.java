package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;

/**
 * Purchase state kept in one preferences storage: the current order (written by
 * PurchaseManager.savePurchaseInfo under the PREF_* keys read below), cached product details,
 * the first-purchase flag and the third-party payment flag.
 */
public class PurchaseDao {

    public static final String TAG = "PurchaseDao";

    protected static String RIVERSDK_PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    /**
     * Stores each entry under its own key: int values as ints, the rest as strings.
     */
    public void setBundle(Context context, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Integer) {
                ApplicationPrefUtils.setInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, (Integer) value);
            } else {
                ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, (String) value);
            }
        }
    }

    public String getProductId(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_PRODUCTID", "");
    }

    public String getServerId(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_SERVER_CODE", "");
    }

    public String getRoleId(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_ROLE_ID", "");
    }

    public String getRoleName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_ROLE_NAME", "");
    }

    public String getRoleLevel(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_ROLE_LEVEL", "");
    }

    public String getRemark(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_REMARK", "");
    }

    /**
     * Product details as JSON text, one entry per product id.
     */
    public void setProductInfo(Context context, String productId, String productInfo) {
        ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_PRODUCT_INFO_" + productId, productInfo);
    }

    public String getProductInfo(Context context, String productId) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_PRODUCT_INFO_" + productId, "");
    }

    /**
     * True until it is set to false after the first delivered purchase.
     */
    public boolean getFirstPurchase(Context context) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_FIRST_PURCHASE", true);
    }

    public void setFirstPurchase(Context context, boolean isFirstPurchase) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_FIRST_PURCHASE", isFirstPurchase);
    }

    /**
     * Whether the server offers third-party payment; false until a status request says so.
     */
    public boolean getThirdPaymentStatus(Context context) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_THIRD_PAYMENT_STATUS", false);
    }

    public void setThirdPaymentStatus(Context context, boolean status) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_THIRD_PAYMENT_STATUS", status);
    }
}
