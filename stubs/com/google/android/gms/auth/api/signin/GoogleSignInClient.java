// Stand-in for the Google Sign-In client (com.google.android.gms.auth.api.signin.GoogleSignInClient).
// The device has one Google user per install (an id made on first use and kept in the app's
// preferences); sign-in picks that user at once, with no screen, and gives an account built from
// the user and the server client id.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GoogleSignInClient {

    private final SharedPreferences prefs;
    private final String serverClientId;

    GoogleSignInClient(Context context, String serverClientId) {
        this.prefs = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        this.serverClientId = serverClientId;
    }

    public Task<GoogleSignInAccount> signIn() {
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        String authCode = UUID.nameUUIDFromBytes((serverClientId + "/" + userId).getBytes()).toString();
        return new Task<>(new GoogleSignInAccount(authCode, serverClientId + "." + userId));
    }

    public Task<Void> signOut() {
        return new Task<>(null);
    }
}
