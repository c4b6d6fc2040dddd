/*
 * Hands back this app install's messaging token through a callback, from one lazily created
 * instance.
 */
package com.lanrato.riversdk.functions.firebase;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Firebase messaging for the SDK: gives this install's messaging (FCM) token.
 */
public class FirebaseWrapper {

    private static volatile FirebaseWrapper instance;

    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    private FirebaseWrapper() {
    }

    public void getInstanceId(Activity activity, FirebaseCallback<String> callback) {
        // The callback runs before this method returns, on the caller's thread, with whatever
        // getToken() gives.
        callback.onSuccess(FirebaseInstanceId.getInstance(activity).getToken());
    }

    public interface FirebaseCallback<T> {
        void onSuccess(T result);

        void onFailed(int msgCode, String msg);
    }
}
