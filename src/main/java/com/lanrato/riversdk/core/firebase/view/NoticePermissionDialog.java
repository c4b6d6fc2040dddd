/*
 * Builds its whole view in code during onCreate, which runs at the first show, so DialogParams
 * fields set after construction but before show are still used. Every params field is read there
 * or on a click, so mParams and its listener must be non-null.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.OnBtnClickListener;

/**
 * Asks the player to turn notifications on: icon, title, text and a confirm button. Confirm and
 * cancel (back or outside) go to the params' listener, read when they happen.
 */
public class NoticePermissionDialog extends Dialog {

    private DialogParams mParams;

    public NoticePermissionDialog(Context context, DialogParams params) {
        super(context);
        mParams = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp in pixels, truncated: density 2.0 gives 32, and 1.5 gives 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(mParams.icon);
        layout.addView(icon);

        TextView title = new TextView(context);
        title.setText(mParams.title);
        // The size is in sp, the default unit of setTextSize.
        title.setTextSize(18);
        layout.addView(title);

        TextView content = new TextView(context);
        content.setText(mParams.content);
        content.setPadding(0, padding, 0, padding);
        layout.addView(content);

        Button confirm = new Button(context);
        confirm.setText(mParams.confirmText);
        confirm.setTextColor(mParams.btnColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not trigger the cancel listener, so a confirm never also reports
                // onCancel.
                dismiss();
                mParams.onBtnClickListener.onConfirm();
            }
        });
        layout.addView(confirm);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs on back, on an outside touch, and on a cancel() call.
                mParams.onBtnClickListener.onCancel();
            }
        });
        setContentView(layout);
    }

    public static class DialogParams {
        public String title;
        public String content;
        public String confirmText;
        public Drawable icon;
        /**
         * A color int; 0 leaves the button text transparent.
         */
        public int btnColor;
        public OnBtnClickListener onBtnClickListener;
    }
}
