package com.lanrato.riversdk.core.login.manager;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the login managers.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";

    private static final String EVENT_LOGIN_FAIL = "custom_sdk_login_fail";

    /**
     * Reports a failed login to AppsFlyer. type 1: the platform's own sign-in failed; type 2: the
     * request to the passport server failed. platform names the login ("dirlogin", "facebook",
     * "google", "huawei").
     */
    public static void report(Context context, int type, String platform, String msg) {
        LogHelper.w(TAG, "report type=" + type + " platform=" + platform + " msg=" + msg);
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("type", type);
        eventParams.put("platform", platform);
        eventParams.put("msg", msg);
        AppsFlyerLib.getInstance().trackEvent(context, EVENT_LOGIN_FAIL, eventParams);
    }

    /**
     * True for an account of another platform (Facebook, Google, Huawei); false for the
     * anonymous login and for none.
     */
    protected static boolean isThirdPlatLogin(UserType userType) {
        return userType == UserType.FACEBOOK_TYPE || userType == UserType.GOOGLE_TYPE
                || userType == UserType.HUAWEI_TYPE;
    }
}
