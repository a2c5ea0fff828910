/*
 * Billing stand-in for PayPal (the app's PayPalHelper wrapper over a PayPal SDK that no registry
 * serves); no payment service is rebuilt. doPayPalPay opens the PayPal payment screen for request
 * code REQUEST_CODE_PAYMENT with the amount, currency, user, device and a new payment id as extras.
 * No app declares that screen: whoever plays it (under Robolectric, a test) answers the started
 * intent. confirmPayResult ALWAYS reads the answer as unpaid: RESULT_CANCELED (or no answer data)
 * gives customerCanceled(), anything else invalidPaymentConfiguration() (failed); nothing is
 * charged and confirmSuccess is never called.
 * Only test code sets the private flag answerPaidForTests (by reflection), to read a RESULT_OK answer
 * carrying the started intent's payment id as paid, confirmSuccess(paymentId).
 */
package com.xc.hdscreen.utils.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.UUID;

public class PayPalHelper {

    public static final int REQUEST_CODE_PAYMENT = 1;
    /** Action of the payment screen's intent. */
    public static final String ACTION_PAY = "com.xc.hdscreen.utils.facebook.STAND_IN_PAYPAL_PAY";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_PAYMENT_ID = "payment_id";

    private static final PayPalHelper instance = new PayPalHelper();
    private static volatile boolean answerPaidForTests = false;

    public interface DoResult {
        void confirmSuccess(String orderId);

        void confirmNetWorkError();

        void customerCanceled();

        void confirmFuturePayment();

        void invalidPaymentConfiguration();
    }

    private PayPalHelper() {
    }

    public static PayPalHelper getInstance() {
        return instance;
    }

    /** The stand-in runs no PayPal service: nothing to start. */
    public void startPayPalService(Context context) {
    }

    /** The stand-in runs no PayPal service: nothing to stop. */
    public void stopPayPalService(Context context) {
    }

    /**
     * Opens the payment screen for REQUEST_CODE_PAYMENT; context must be the Activity that reads
     * the answer (through confirmPayResult), else nothing happens.
     */
    public void doPayPalPay(Context context, BigDecimal amount, String currency, String userId, String deviceId) {
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra(EXTRA_AMOUNT, amount == null ? null : amount.toPlainString());
        intent.putExtra(EXTRA_CURRENCY, currency);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_PAYMENT_ID, "PAY-" + UUID.randomUUID());
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Reads the payment screen's answer; results of other requests are ignored. Unpaid unless the
     * test switch is on (see the top of this file).
     */
    public void confirmPayResult(Activity activity, int requestCode, int resultCode, Intent data, DoResult doResult) {
        if (requestCode != REQUEST_CODE_PAYMENT || doResult == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            doResult.customerCanceled();
            return;
        }
        String paymentId = data.getStringExtra(EXTRA_PAYMENT_ID);
        if (resultCode == Activity.RESULT_OK && answerPaidForTests && paymentId != null) {
            doResult.confirmSuccess(paymentId);
        } else {
            doResult.invalidPaymentConfiguration();
        }
    }
}
