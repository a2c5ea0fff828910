/*
 * Billing stand-in for WeChat Pay (the app's JPay wrapper over a WeChat SDK that no registry
 * serves); no payment service is rebuilt. toPay ALWAYS answers unpaid: onPayCancel() on the main
 * thread, nothing is charged.
 * Test switch: setAnswerPaidForTests(true) makes toPay answer onPaySuccess() instead. It works only
 * under Robolectric (Build.FINGERPRINT "robolectric") and throws anywhere else; it is for test code
 * only, and main code must never call it.
 */
package com.xc.hdscreen.utils.facebook;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class JPay {

    private static volatile boolean answerPaidForTests = false;

    private final Activity activity;

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String message);

        void onPayCancel();
    }

    private JPay(Activity activity) {
        this.activity = activity;
    }

    public static JPay getIntance(Activity activity) {
        return new JPay(activity);
    }

    /**
     * Test code only (see the top of this file): true makes later payments answer paid.
     *
     * @throws IllegalStateException outside Robolectric
     */
    public static void setAnswerPaidForTests(boolean paid) {
        if (!"robolectric".equals(Build.FINGERPRINT)) {
            throw new IllegalStateException("JPay answers paid only in tests");
        }
        answerPaidForTests = paid;
    }

    /**
     * Pays the order described by payJson (the server's WeChat order): answers unpaid (cancelled),
     * on the main thread.
     */
    public void toPay(String payJson, final JPayListener listener) {
        if (listener == null) {
            return;
        }
        final boolean paid = answerPaidForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPaySuccess();
                } else {
                    listener.onPayCancel();
                }
            }
        });
    }
}
