// Stand-in for Facebook's game request (invite) dialog (com.facebook.share.widget.GameRequestDialog):
// the request goes at once, with no screen, to its recipients, whose ids it answers (none when it
// names none). Answers come on the main looper.
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    public static void show(String message, String title, List<String> recipients, final FacebookCallback<List<String>> callback) {
        final List<String> sentTo = recipients == null ? new ArrayList<String>() : new ArrayList<>(recipients);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(sentTo));
    }
}
