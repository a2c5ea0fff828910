/*
 * Billing stand-in for WeChat Pay (the app's JPay wrapper over a WeChat SDK that no registry
 * serves); no payment service is rebuilt. toPay ALWAYS answers unpaid: onPayCancel() on the main
 * thread, nothing is charged.
 * Only test code sets the private flag answerPaidForTests (by reflection), to answer onPaySuccess().
 */
package com.xc.hdscreen.utils.facebook;

import android.app.Activity;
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
