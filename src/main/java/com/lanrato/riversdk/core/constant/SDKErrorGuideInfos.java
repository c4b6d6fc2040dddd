/*
 * Builds a table from server response codes to guide texts, once, when the class is first loaded.
 * Lookups go by the int code, and SparseArray.get gives null for a code without an entry, so a
 * caller needs its own fallback. If two codes had the same value, the later put would replace the
 * earlier text.
 */
package com.lanrato.riversdk.core.constant;

import android.util.SparseArray;

/**
 * What the user can do about an error code, shown by SDKCallbackProxy in a guide dialog.
 */
public class SDKErrorGuideInfos {

    /**
     * Public and mutable: a put made anywhere changes the text that every later lookup sees for
     * that code.
     */
    public static final SparseArray<String> mGuideInfos = new SparseArray<>();

    static {
        mGuideInfos.put(ServerResponseCode.INTERNAL_EXCEPTION,
                "The account service had a problem. Please try again later or contact customer service.");
        // The Google Play codes (billing, lookup, unconsumed item, signature, payment page) each
        // give the user a different step to take.
        mGuideInfos.put(ServerResponseCode.GOOGLE_BILLING_UNAVAILABLE_EXCEPTION,
                "Google Play billing is unavailable. Make sure the Google Play Store is installed, up to date and signed in, then try again.");
        mGuideInfos.put(ServerResponseCode.GOOGLE_RESPONSE_EXCEPTION,
                "Google Play could not look up the order. Check your network and try again.");
        mGuideInfos.put(ServerResponseCode.GOOGLE_PRODUCT_UNCONSUME_EXCEPTION,
                "An earlier purchase of this item is still being delivered. Restart the game to receive it, then try again.");
        mGuideInfos.put(ServerResponseCode.ROLE_VERIFY_EXCEPTION,
                "Your character could not be verified. Enter the game server again and retry.");
        mGuideInfos.put(ServerResponseCode.GAME_INFO_EXCEPTION,
                "The request to the server failed. Check your network and try again.");
        // A closed payment page may still end in a charge, so the text says the item comes once
        // the order is confirmed.
        mGuideInfos.put(ServerResponseCode.PURCHASE_CLOSE_EXCEPTION,
                "The payment page was closed. If you were charged, the item arrives once the order is confirmed.");
        mGuideInfos.put(ServerResponseCode.PURCHASE_QUERY_EXCEPTION,
                "The purchase could not be checked. Please try again later.");
        mGuideInfos.put(ServerResponseCode.SIGN_VERIFY_EXCEPTION,
                "The request signature was rejected. Please update the game to the latest version.");
        mGuideInfos.put(ServerResponseCode.IP_BLACK_LIST_EXCEPTION,
                "Access from your network is blocked. Please contact customer service.");
        mGuideInfos.put(ServerResponseCode.APP_INFO_EXCEPTION,
                "The game's settings are wrong. Please contact customer service.");
        mGuideInfos.put(ServerResponseCode.GUESS_LOGIN_EXCEPTION,
                "This account does not exist. Check it and try again.");
        mGuideInfos.put(ServerResponseCode.GOOGLE_SIGN_VERIFY_EXCEPTION,
                "Google Play's purchase signature could not be verified. Please contact customer service.");
        mGuideInfos.put(ServerResponseCode.GOOGLE_ACTIVITY_SHOW_EXCEPTION,
                "The Google Play payment page could not be shown. Please try again.");
    }
}
