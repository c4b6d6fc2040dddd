package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store answers them. Plain fields, so Gson can cache and restore it.
 */
public class SkuDetails {

    private String mSku;
    private String mPriceMicros;
    private String mCurrencyCode;
    private String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mSku = json.optString("productId");
        mPriceMicros = json.optString("price_amount_micros");
        mCurrencyCode = json.optString("price_currency_code");
        mJson = jsonSkuDetails;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The price in millionths of the currency unit, as text: 0.99 gives "990000".
     */
    public String getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    /**
     * The raw JSON the store sent for this product.
     */
    public String getJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
