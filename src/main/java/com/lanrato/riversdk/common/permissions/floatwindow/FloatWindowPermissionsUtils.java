package com.lanrato.riversdk.common.permissions.floatwindow;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class FloatWindowPermissionsUtils {

    /**
     * True when the package may draw over other apps (floating windows). Throws when the package
     * is not installed.
     */
    public static boolean checkPermission(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        int uid = pm.getApplicationInfo(packageName, 0).uid;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName);
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // The default mode leaves the answer to the permission grant.
            return pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
