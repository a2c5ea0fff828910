package com.xc.hdscreen.utils.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google sign-in for LoginActivity: signIn() opens the Google sign-in screen for request code
 * RC_SIGN_IN, and the screen's result, read in onActivityResult, is handed to handleSignInResult,
 * which gives the account's ID token to the listener.
 */
public class GoogleLogin {

    public static final int RC_SIGN_IN = 21;

    private Activity activity;
    private GoogleApiClient googleApiClient;
    private GoogleSignListener googleSignListener;

    public interface GoogleSignListener {
        void googleLoginSuccess(String token);

        void googleLoginFail();
    }

    public GoogleLogin(Activity activity, GoogleApiClient.OnConnectionFailedListener listener) {
        this.activity = activity;
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addOnConnectionFailedListener(listener)
                .build();
    }

    public static boolean isGooglePlayServiceAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public void setGoogleSignListener(GoogleSignListener googleSignListener) {
        this.googleSignListener = googleSignListener;
    }

    public void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
        Auth.GoogleSignInApi.signOut(googleApiClient);
    }

    /**
     * A successful result with an ID token goes to googleLoginSuccess; anything else (cancelled,
     * failed, no token) to googleLoginFail.
     */
    public void handleSignInResult(GoogleSignInResult result) {
        if (googleSignListener == null) {
            return;
        }
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null && !TextUtils.isEmpty(account.getIdToken())) {
                googleSignListener.googleLoginSuccess(account.getIdToken());
                return;
            }
        }
        googleSignListener.googleLoginFail();
    }
}
