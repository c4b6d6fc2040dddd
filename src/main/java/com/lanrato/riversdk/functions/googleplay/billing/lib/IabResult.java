package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * Outcome of one billing operation: the store's response code (or an IabHelper code below -1000)
 * and a message that ends with that code, e.g. "Unable to buy item (response: 1:User Canceled)".
 */
public class IabResult {

    private static final String[] BILLING_RESPONSES = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error", "Item Already Owned",
            "Item not owned"};

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        String desc = response >= 0 && response < BILLING_RESPONSES.length
                ? response + ":" + BILLING_RESPONSES[response] : String.valueOf(response);
        mMessage = message + " (response: " + desc + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isFailure() {
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
