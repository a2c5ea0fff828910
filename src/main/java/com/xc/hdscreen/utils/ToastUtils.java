/*
 * Shows short toast messages on the main thread: showToast builds the toast at once when already
 * on the main looper's thread, and otherwise posts the same work there.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user; callable from any thread (shown on the main thread).
 */
public class ToastUtils {

    public static void ToastMessage(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String msg, final int duration) {
        // A null context drops the message without showing anything.
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            // Each call makes a new Handler bound to the main looper; the final parameters let the
            // posted Runnable capture them.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
