/*
 * Stand-in for Google Play services' Auth entry (com.google.android.gms.auth.api.Auth), part of the
 * Google sign-in stand-in: gives the sign-in API.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
