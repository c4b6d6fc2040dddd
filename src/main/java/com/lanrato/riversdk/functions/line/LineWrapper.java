package com.lanrato.riversdk.functions.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LineWrapper {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile LineWrapper instance;

    public static final String TAG = "LineWrapper";

    /**
     * Result codes for callers; of the three, only FAILED is passed by the methods here.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;

    public static LineWrapper getInstance() {
        if (instance == null) {
            synchronized (LineWrapper.class) {
                if (instance == null) {
                    instance = new LineWrapper();
                }
            }
        }
        return instance;
    }

    private LineWrapper() {
    }

    public void lineShare(Activity activity, String message, String url, LineCallback<Boolean> callback) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The message and url are joined with two spaces and encoded as one path segment, so a
        // '?' or '#' in either stays part of the shared text.
        intent.setData(Uri.parse("line://msg/text/" + Uri.encode(message + "  " + url)));
        try {
            activity.startActivity(intent);
            // Success means only that the intent was started, not that anything was shared;
            // onCancel is never called by this class.
            callback.onSuccess(true);
        } catch (Exception e) {
            callback.onFailed(FAILED, e.toString());
        }
    }

    /**
     * 分享图片
     *
     * @param activity
     * @param filePath   图片路径，例如:"/sdcard/IMG_TEST.jpg"
     * @param lineCallback
     */
    public void lineSharePhoto(Activity activity, String filePath, LineCallback<Boolean> lineCallback) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("line://msg/image" + filePath));
        try {
            activity.startActivity(intent);
            lineCallback.onSuccess(true);
        } catch (Exception e) {
            lineCallback.onFailed(FAILED, e.toString());
        }
    }

    public interface LineCallback<T> {
        void onSuccess(T result);

        void onCancel();

        void onFailed(int msgCode, String msg);
    }
}
