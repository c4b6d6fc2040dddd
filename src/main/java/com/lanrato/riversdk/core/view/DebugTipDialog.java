/*
 * Builds a one-button alert telling the developer that debug mode is on.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells that the SDK runs in debug mode (meta-data RiverSDK.DebugMode).
 */
public class DebugTipDialog extends AlertDialog {

    public DebugTipDialog(Activity activity) {
        super(activity);
        setMessage("RiverSDK debug mode is on. Set the meta-data RiverSDK.DebugMode to false for a release.");
        // The cast picks the OnClickListener overload of setButton; a null listener makes OK
        // simply close the dialog.
        setButton(BUTTON_POSITIVE, activity.getText(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
