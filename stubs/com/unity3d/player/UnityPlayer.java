// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). No game runs in
// it: each message the game object would receive is printed and kept in RECEIVED, and the text
// typed into the soft keyboard is printed.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every message sent to the game, as "object.method message", oldest first. */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    /** The soft-input dialog that is open, if any. */
    private i b;

    public UnityPlayer(ContextWrapper context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        RECEIVED.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    protected void showSoftInput(final String text, final int backgroundColor, final boolean multiline,
            final boolean hideInputField, final boolean completeImmediately, boolean hideInputBackGroundImage,
            final String textIndent) {
        final UnityPlayer player = this;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                b = new i(currentActivity, player, text, backgroundColor, multiline, hideInputField,
                        completeImmediately, textIndent);
                b.show();
            }
        });
    }

    /**
     * The engine takes the typed text; type 1 means the input is done, which closes the keyboard.
     */
    protected void reportSoftInputStr(String text, int type, boolean cancelled) {
        System.out.println("reportSoftInputStr " + text);
        if (type == 1 && b != null) {
            b.dismiss();
            b = null;
        }
    }
}
