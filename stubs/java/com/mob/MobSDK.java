/*
 * Stand-in for the Mob SDK set-up call (com.mob.MobSDK), part of the ShareSDK sign-in stand-in; no
 * sign-in service is rebuilt. It only keeps the application context, from which the ShareSDK
 * stand-in names the phone's user. Key and secret are not checked.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
