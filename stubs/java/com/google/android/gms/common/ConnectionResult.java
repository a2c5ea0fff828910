/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), part of the
 * Google sign-in stand-in; no sign-in service is rebuilt. Only the SUCCESS code: the stand-in never
 * fails to connect, so no failed result is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
