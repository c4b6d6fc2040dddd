/*
 * Reads Huawei configuration strings from the app's string resources, looking each one up by
 * resource name at run time. The app id and CP id getters keep only the text after the first '='
 * and log it.
 */
package com.lanrato.riversdk.core.purchase.huawei.utils;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

public class HuaweiUtils {

    public static final String TAG = "HuaweiUtils";


    public static String getHuaweiAppId(Activity activity) {
        int resId = ResourceUtils.getStringId(activity, "huawei_app_id");
        String appIdValue = activity.getString(resId);
        // If the text has no '=', indexOf returns -1, so substring(0) returns the whole string;
        // "appid=123" yields "123".
        String appId = appIdValue.substring(appIdValue.indexOf("=") + 1);
        LogHelper.i(TAG, "getHuaweiAppId appId=" + appId);
        return appId;
    }

    public static String getHuaweiCpId(Activity activity) {
        int resId = ResourceUtils.getStringId(activity, "huawei_cp_id");
        String cpIdValue = activity.getString(resId);
        String cpId = cpIdValue.substring(cpIdValue.indexOf("=") + 1);
        LogHelper.i(TAG, "getHuaweiCpId cpId=" + cpId);
        return cpId;
    }

    public static String getHuaweiPayKey(Activity activity) {
        int resId = ResourceUtils.getStringId(activity, "huawei_pay_key");
        // Unlike the two getters above, this returns the raw resource text without cutting at '='
        // and without logging it.
        String huaweiPayKey = activity.getString(resId);
        return huaweiPayKey;
    }

}
