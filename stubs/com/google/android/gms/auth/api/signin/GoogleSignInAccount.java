// Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// the server auth code and the id token handed to the game's server.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String serverAuthCode;
    private final String idToken;

    GoogleSignInAccount(String serverAuthCode, String idToken) {
        this.serverAuthCode = serverAuthCode;
        this.idToken = idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getIdToken() {
        return idToken;
    }
}
