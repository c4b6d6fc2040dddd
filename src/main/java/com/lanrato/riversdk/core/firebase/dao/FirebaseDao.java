/*
 * Keeps the token in its own preferences file, apart from the login storage, so clearing login
 * data leaves it in place. The getter gives "" until the setter runs.
 */
package com.lanrato.riversdk.core.firebase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;

/**
 * Stores the push token last accepted by the server ("" before any).
 */
public class FirebaseDao {

    private static final String RIVERSDK_FIREBASE_SP_STORAGE = "RIVERSDK_FIREBASE_SP_STORAGE";

    public String getFirebaseToken(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_FIREBASE_SP_STORAGE, "PREF_FIREBASE_TOKEN", "");
    }

    public void setFirebaseToken(Context context, String token) {
        ApplicationPrefUtils.setString(context, RIVERSDK_FIREBASE_SP_STORAGE, "PREF_FIREBASE_TOKEN", token);
    }
}
