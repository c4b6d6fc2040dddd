/*
 * Runs once with the application context and fills the shared SDKInformation. The config and
 * meta-data reads share one try block, so a failure there is logged and ends the block early. The
 * partly filled config is still stored, and the later steps still run.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The SDK's application set-up: fills SDKInformation with the SDKConfig values under their field
 * names, the manifest meta-data, the device type, country, network type and the stored gpid.
 */
public class BaseApplication {

    public static final String TAG = "BaseApplication";

    public void onCreate(Context context) {
        SDKInformation info = SDKInformation.getInstance();
        DataBundle config = new DataBundle();
        try {
            for (Field field : SDKConfig.class.getFields()) {
                // get(null) reads a static field, and the cast lets only String values through;
                // any other field type throws into the catch, which stops the loop.
                config.putStringData(field.getName(), (String) field.get(null));
            }
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data gives an empty bundle instead of null.
            info.setMetaDataBundle(new DataBundle(appInfo.metaData == null ? new Bundle() : appInfo.metaData));
        } catch (Exception e) {
            LogHelper.e(TAG, "read config failed: " + e);
        }
        info.setSdkConfigMap(config);
        info.setDeviceType("android");
        info.setCountry(Locale.getDefault().getCountry());
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the type is "".
        info.setNetType(network == null ? "" : network.getTypeName());
        // The gpid that LoginDao.setGPId stored at an earlier login, or "" before any.
        info.setGpid(ApplicationPrefUtils.getString(context, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID", ""));
    }
}
