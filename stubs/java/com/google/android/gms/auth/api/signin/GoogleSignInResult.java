/*
 * Stand-in for Google sign-in's result (com.google.android.gms.auth.api.signin), part of the
 * Google sign-in stand-in: successful when it holds an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    /** The signed-in account, null when the sign-in failed. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
