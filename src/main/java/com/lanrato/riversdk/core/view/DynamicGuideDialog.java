package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows an error code, its message and the guide text for resolving it.
 */
public class DynamicGuideDialog extends AlertDialog {

    public DynamicGuideDialog(Activity activity) {
        super(activity);
        setButton(BUTTON_POSITIVE, activity.getText(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }

    /**
     * text is the title (the code); msg may be null.
     */
    public void setText(String text, String msg, String resolveTip) {
        setTitle(text);
        setMessage(msg == null ? resolveTip : msg + "\n\n" + resolveTip);
    }
}
