/*
 * Converts between dp and px using the display density of the context's resources.
 */
package com.xc.hdscreen.utils;

import android.content.Context;

/**
 * dp / px conversion by the screen density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds to nearest: 10.5dp at density 1.5 is 15.75, plus
        // 0.5 gives 16.25, so 16.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float pxVal) {
        return pxVal / context.getResources().getDisplayMetrics().density;
    }
}
