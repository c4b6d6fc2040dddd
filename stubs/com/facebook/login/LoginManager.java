// Stand-in for Facebook login (com.facebook.login.LoginManager). The device has one Facebook user
// per install (an id made on first use and kept in the app's preferences); login picks that user
// at once, with no screen, and gives a token built from the app id and the user. Logout clears the
// current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, String applicationId, final FacebookCallback<AccessToken> callback) {
        SharedPreferences prefs = activity.getSharedPreferences("facebook_login", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        String token = UUID.nameUUIDFromBytes((applicationId + "/" + userId).getBytes()).toString();
        final AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(accessToken));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
