// Stand-in for the Unity engine's soft-input dialog (com.unity3d.player.i): a text field and a
// done button in a RelativeLayout; done reports the text to the player through reportSoftInputStr.
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Builds a dialog holding a text field placed left of an OK button; tapping OK hands the field's
 * text to the player with type 1, which closes the dialog.
 */
public final class i extends Dialog {

    public i(Context context, final UnityPlayer player, String text, int backgroundAlpha, boolean multiline,
            boolean hideInputField, boolean completeImmediately, String hint) {
        super(context);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.argb(backgroundAlpha, 255, 255, 255));

        final EditText editText = new EditText(context);
        editText.setId(1057292289);
        editText.setText(text);
        editText.setHint(hint);
        editText.setSingleLine(!multiline);

        Button done = new Button(context);
        done.setId(1057292290);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.reportSoftInputStr(editText.getText().toString(), 1, false);
            }
        });

        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(wrap, wrap);
        doneParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrap);
        editParams.addRule(RelativeLayout.LEFT_OF, done.getId());
        layout.addView(done, doneParams);
        layout.addView(editText, editParams);
        setContentView(layout);
    }
}
