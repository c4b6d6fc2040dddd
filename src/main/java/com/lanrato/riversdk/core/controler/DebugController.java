/*
 * Keeps one process-wide debug flag, which defaults to true. initDebugMode can override it from
 * the manifest meta-data "RiverSDK.DebugMode", and whenever the flag ends up true it shows a
 * DebugTipDialog.
 */
package com.lanrato.riversdk.core.controler;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.core.view.DebugTipDialog;

public class DebugController {

    private static volatile boolean sDebug = true;

    public static synchronized void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static synchronized boolean isDebug() {
        return sDebug;
    }

    public static void initDebugMode(Activity activity) {
        Object value = ManifestUtil.getMetaData(activity, "RiverSDK.DebugMode");
        if (value != null) {
            // The meta-data entry must be a boolean; any other type fails this cast with a
            // ClassCastException.
            sDebug = (Boolean) value;
        }
        if (sDebug) {
            DebugTipDialog debugTip = new DebugTipDialog(activity);
            debugTip.show();
        }
    }

}
