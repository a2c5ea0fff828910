/*
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin); no sign-in service is
 * rebuilt. getSignInIntent gives the intent of the sign-in screen; it already carries an ID token
 * for the phone's user (made from the phone's ANDROID_ID). No app declares that screen: whoever
 * plays it (under Robolectric, a test) answers the started intent by returning it as the result
 * data. getSignInResultFromIntent then reads a successful sign-in with that token, so the app's own
 * code goes on to its server; no data (null, e.g. the user went back) or data without the token
 * reads as a failed sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public class GoogleSignInApi {

    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";
    /** Extra of that intent (and of the result data): the signed-in user's ID token. */
    public static final String EXTRA_ID_TOKEN = "id_token";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID_TOKEN, "google-id-token-" + phoneUserId(client.getContext()));
        return intent;
    }

    /** Signs out: the stand-in keeps no signed-in account, so there is nothing to drop. */
    public void signOut(GoogleApiClient client) {
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        return new GoogleSignInResult(token == null ? null : new GoogleSignInAccount(token));
    }

    /** A stable id of the phone's user. */
    private static String phoneUserId(Context context) {
        String androidId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("google:" + (androidId == null ? "phone" : androidId)).getBytes()).toString();
    }
}
