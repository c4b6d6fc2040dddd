// Stand-in for the store's in-app billing service that IabHelper binds to. It knows only the
// products given to addProduct, owns nothing, supports in-app items and subscriptions, and
// answers every buy request with "user canceled": it never takes a payment.
package com.lanrato.stubs.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingServiceStub extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, JSONObject> PRODUCTS = new ConcurrentHashMap<>();

    /**
     * Makes a product known. price is a decimal text such as "0.99"; type is "inapp" or "subs".
     */
    public static void addProduct(String productId, String price, String currency, String type) {
        Map<String, Object> details = new HashMap<>();
        details.put("productId", productId);
        details.put("type", type);
        details.put("price", price);
        details.put("price_amount_micros", new BigDecimal(price).movePointRight(6).longValue());
        details.put("price_currency_code", currency);
        PRODUCTS.put(productId, new JSONObject(details));
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return "inapp".equals(type) || "subs".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        /**
         * Details of every asked product, or "item unavailable" when one of them is not known
         * under that type.
         */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject product = PRODUCTS.get(productId);
                if (product == null || !type.equals(product.optString("type"))) {
                    answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                    return answer;
                }
                details.add(product.toString());
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
