/*
 * Holds compile-time string constants: app IDs, keys and labels for the third-party services named
 * by the field prefixes, followed by the game's own codes, language, user mode and secret and
 * passport keys. Every field is a public static final String literal, so its value is inlined into
 * the code that reads it, and changing one needs that code to be rebuilt.
 */
package com.lanrato.riversdk.core.config;

public class SDKConfig {

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    public static final String CHARTBOOST_APP_ID = "";
    public static final String CHARTBOOST_APP_SIGNATURE = "";

    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_KEY";

    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    public static final String ADWORDS_APP_ID = "";
    public static final String ADWORDS_APP_INSTALL_LABEL = "";
    /**
     * The install value is kept as a decimal string rather than a number.
     */
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";
    public static final String ADWORDS_PURCHASE_LABEL = "";

    public static final String GA_USER_ID = "";

    public static final String INMOBI_APP_ID = "";

    public static final String GAMECODE = "kljy";
    public static final String PTCODE = "37games";
    public static final String PRODUCTID = "20";
    public static final String LOCATION = "";
    public static final String LANGUAGE = "0";
    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";
    public static final String USER_MODE = "";

}
