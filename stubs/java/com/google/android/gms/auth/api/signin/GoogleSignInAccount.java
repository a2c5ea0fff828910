/*
 * Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin), part of the
 * Google sign-in stand-in: only its ID token.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
