package com.lanrato.riversdk.games37.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Dialog showing a layout whose views the caller binds through ICustomDialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Shows the layout; key presses go to customDialog first (true consumes them), then it binds
     * the window's views.
     */
    public void showDialog(int layoutId, final ICustomDialog customDialog) {
        setContentView(layoutId);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return customDialog.onKeyDown(keyCode, event);
            }
        });
        show();
        customDialog.showWindowDetail(getWindow());
    }

    public void dismissDialog() {
        dismiss();
    }

    public interface ICustomDialog {
        boolean onKeyDown(int keyCode, KeyEvent event);

        void showWindowDetail(Window w);
    }
}
