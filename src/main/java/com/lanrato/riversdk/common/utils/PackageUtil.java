/*
 * Gives the resource id of the application's icon.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

public class PackageUtil {

    /**
     * The application's icon resource.
     */
    public static int getIconResID(Context context) {
        return context.getApplicationInfo().icon;
    }
}
