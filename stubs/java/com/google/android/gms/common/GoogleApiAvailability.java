/*
 * Stand-in for Google Play services' availability check (com.google.android.gms.common), part of
 * the Google sign-in stand-in: the stand-in services are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** ConnectionResult.SUCCESS: the stand-in's services are always available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
