package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends purchase failure reports to AppsFlyer.
 */
public class AFSDKHelper {

    public static final String EVENT_PURCHASE_ERROR = "purchase_error";

    /**
     * One purchase_error event whose single value, under the store's key (e.g. "googleplay"), is
     * the report's JSON text.
     */
    public static void reportPurchaseErrorInfo(Context context, String eventKey, String errorInfo) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(eventKey, errorInfo);
        AppsFlyerLib.getInstance().trackEvent(context, EVENT_PURCHASE_ERROR, eventValues);
    }
}
