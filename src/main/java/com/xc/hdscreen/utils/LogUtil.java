/*
 * Thin wrappers over android.util.Log that turn null tags and messages into text and use a default
 * tag when none is given.
 */
package com.xc.hdscreen.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logging helpers over android.util.Log.
 */
public class LogUtil {

    private static final String TAG = "hdscreen";

    /** Debug log; with arguments the message is a String.format pattern (%s, %d, ...). */
    public static void debugLog(String fmt, Object... args) {
        String msg = fmt;
        // Formatting runs only when arguments are passed, so a lone message containing % is logged
        // unchanged.
        if (fmt != null && args != null && args.length > 0) {
            try {
                msg = String.format(fmt, args);
            } catch (IllegalFormatException e) {
                // A pattern that does not match its arguments is logged as the raw text followed
                // by the argument list, instead of throwing.
                msg = fmt + " " + Arrays.toString(args);
            }
        }
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(String.valueOf(tag), String.valueOf(msg));
    }
}
