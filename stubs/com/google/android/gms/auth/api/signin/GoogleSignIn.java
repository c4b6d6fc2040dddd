// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): gives the
// sign-in client of the app's web (server) client id.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Context context, String serverClientId) {
        return new GoogleSignInClient(context, serverClientId);
    }
}
