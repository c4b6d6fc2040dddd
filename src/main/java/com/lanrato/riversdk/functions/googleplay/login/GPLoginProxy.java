/*
 * One shared instance serves every caller and holds no state of its own, so each login or logout
 * builds a fresh sign-in client from the given activity and server client id. Both calls return at
 * once. Their answers come later, from completion listeners on the Play services tasks, so the
 * callback never runs inside login or logout itself.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in for the SDK: login gives the account's "authCode" (server auth code for the web
 * client id) and "idToken"; logout signs the account out.
 */
public class GPLoginProxy {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to
     * threads that skip the lock.
     */
    private static volatile GPLoginProxy instance;

    public static GPLoginProxy getInstance() {
        if (instance == null) {
            synchronized (GPLoginProxy.class) {
                // A second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new GPLoginProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private GPLoginProxy() {
    }

    public void login(Activity activity, String serverClientId, final LoginCallback callback) {
        GoogleSignIn.getClient(activity, serverClientId).signIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                GoogleSignInAccount account = task.getResult();
                Bundle data = new Bundle();
                data.putString("authCode", account.getServerAuthCode());
                data.putString("idToken", account.getIdToken());
                callback.onSuccess(data);
            }
        });
    }

    public void logout(Activity activity, String serverClientId, final LoginCallback callback) {
        GoogleSignIn.getClient(activity, serverClientId).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The Bundle is empty, and the sign-out task's result is not read. onSuccess runs
                // whenever that task completes.
                callback.onSuccess(new Bundle());
            }
        });
    }

    /**
     * Sign-in answers through its task, not through an activity result, so there is nothing to
     * handle here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public interface LoginCallback {
        void onSuccess(Bundle data);

        void onFailure(int code, String message);
    }
}
