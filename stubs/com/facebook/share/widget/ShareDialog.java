// Stand-in for Facebook's share dialogs (com.facebook.share.widget.ShareDialog, also used for
// Messenger): the user shares at once, with no screen, and the share answers its post id, made
// from the shared link or photo and the time. Answers come on the main looper.
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;

public class ShareDialog {

    public static void show(String linkOrPhoto, final FacebookCallback<String> callback) {
        final String postId = Integer.toHexString(linkOrPhoto.hashCode()) + "_" + System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(postId));
    }
}
