/*
 * Tests buying a plan on ServiceActivity with WeChat Pay through JPay and with PayPal through
 * PayPalHelper. Both classes answer "unpaid" unless the private static switch answerPaidForTests
 * is turned on through reflection. unpaidAgain turns both off after every test. A test picks a
 * plan and method, pays, and checks the toast, what the server logged and the VIP mark. Payments
 * reported as done must be checked with the server, which in these tests never finds a payment.
 * logLine, payPalScreen and answer read the server log, the PayPal intent the app started, and the
 * result handed back.
 */
package com.xc.hdscreen.service;

import static com.xc.hdscreen.service.ServiceSteps.choosePlan;
import static com.xc.hdscreen.service.ServiceSteps.openService;
import static com.xc.hdscreen.service.ServiceSteps.planRow;
import static com.xc.hdscreen.service.ServiceSteps.tap;
import static com.xc.hdscreen.service.ServiceSteps.text;
import static com.xc.hdscreen.service.ServiceSteps.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.ServiceActivity;
import com.xc.hdscreen.utils.facebook.JPay;
import com.xc.hdscreen.utils.facebook.PayPalHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/** A22: buying a plan with WeChat Pay; A23: with PayPal. The billing stand-ins answer unpaid unless a test switches them. */
public class PaymentTest extends AppTestBase {

    private static final String CAMERA = "1000100000001";
    private static final String MONTH = "30-day cycle recording";

    /** Sets a billing stand-in's private switch: only test code may make it answer paid. */
    private static void answerPaid(Class<?> standIn, boolean paid) throws Exception {
        // The switch is static, so setBoolean takes null as the target. setAccessible is needed
        // because the field is private.
        Field flag = standIn.getDeclaredField("answerPaidForTests");
        flag.setAccessible(true);
        flag.setBoolean(null, paid);
    }

    /**
     * Runs after every test, even a failed one, so a switch left on cannot make the next test pay.
     */
    @After
    public void unpaidAgain() throws Exception {
        answerPaid(JPay.class, false);
        answerPaid(PayPalHelper.class, false);
    }

    // ------------------------------------------------------------------ WeChat Pay

    @Test
    public void weChatPayOrdersThePlanInYuanAndShowsItUnpaid() throws Exception {
        ServiceActivity service = openService("service-wechat@example.com", CAMERA);
        PopupWindow pay = choosePlan(service, MONTH, "1 year");
        // Choosing WeChat Pay switches the row's price to yuan: the month row now shows 50.00.
        tap(pay, R.id.wechat_pay);
        assertEquals("50.00", text(planRow(service, MONTH), R.id.order_pay));
        tap(pay, R.id.pay_now_text);
        toastShows(service.getString(R.string.payment_cancle));
        // The order reaches the server in CNY, 500.00 for one year, and stays unpaid. So the
        // cancel toast shows and no expiry or VIP mark appears.
        assertTrue(serverLog().contains(": p30-year-CNY 500.00 CNY for " + CAMERA + " (unpaid)"));
        assertEquals(View.GONE, service.findViewById(R.id.expiration_time).getVisibility());
        assertEquals(View.INVISIBLE, service.findViewById(R.id.img_vip).getVisibility());
    }

    @Test
    public void closingThePaymentSheetOrdersNothing() throws Exception {
        ServiceActivity service = openService("service-wechatclose@example.com", CAMERA);
        PopupWindow pay = choosePlan(service, MONTH, "1 month");
        tap(pay, R.id.wechat_pay);
        // A tap on the sheet's background closes it without ordering.
        tap(pay, R.id.pay_bg);
        assertFalse(pay.isShowing());
        // Gives any late callback time, then drains the main looper, so a toast posted after
        // closing would be caught.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no order paid or cancelled", ShadowToast.getTextOfLatestToast());
    }

    /** A payment WeChat reports done is checked with the server, which has no payment: its answer shows. */
    @Test
    public void weChatPaymentReportedDoneIsCheckedWithTheServer() throws Exception {
        ServiceActivity service = openService("service-wechatpaid@example.com", CAMERA);
        // JPay now reports the payment as done, so the app checks the order with the server, which
        // answers that it is unpaid.
        answerPaid(JPay.class, true);
        PopupWindow pay = choosePlan(service, MONTH, "1 month");
        tap(pay, R.id.wechat_pay);
        tap(pay, R.id.pay_now_text);
        toastShows("The order has not been paid");
        String order = null;
        // Scans the whole server log and keeps the last order id for a one-month CNY order of this
        // device, which is the one this test just made.
        for (Matcher m = Pattern.compile("order (CS\\d+): p30-month-CNY 50.00 CNY for " + CAMERA).matcher(serverLog()); m.find(); ) {
            order = m.group(1);
        }
        assertTrue("order made", order != null);
        // The WeChat order check must carry that same order id.
        assertTrue(logLine("/as/order/checkWeChatOrder", "\"order_id\":\"" + order + "\"") != null);
        assertEquals(View.INVISIBLE, service.findViewById(R.id.img_vip).getVisibility());
    }

    // ------------------------------------------------------------------ PayPal

    @Test
    public void payPalPaysThePlanInDollarsAndShowsItUnpaid() throws Exception {
        ServiceActivity service = openService("service-paypal@example.com", CAMERA);
        // With no method tapped, pay now opens the PayPal screen. The sheet tap is all this needs.
        tap(choosePlan(service, MONTH, "1 year"), R.id.pay_now_text);
        Intent payPal = payPalScreen(service);
        // PayPal is charged in US dollars: 80.00 for one year.
        assertEquals("80.00", payPal.getStringExtra(PayPalHelper.EXTRA_AMOUNT));
        assertEquals("USD", payPal.getStringExtra(PayPalHelper.EXTRA_CURRENCY));
        assertEquals(CAMERA, payPal.getStringExtra(PayPalHelper.EXTRA_DEVICE_ID));
        // The PayPal screen returns OK, but with the switch off PayPalHelper answers unpaid. The
        // app shows pay_failure and sends no check to the server.
        shadowOf(service).receiveResult(payPal, Activity.RESULT_OK, answer(payPal));
        toastShows(service.getString(R.string.pay_failure));
        assertFalse(serverLog().contains("PayPal check of transaction " + payPal.getStringExtra(PayPalHelper.EXTRA_PAYMENT_ID)));
        assertEquals(View.INVISIBLE, service.findViewById(R.id.img_vip).getVisibility());
    }

    @Test
    public void leavingPayPalCancelsThePayment() throws Exception {
        ServiceActivity service = openService("service-paypalback@example.com", CAMERA);
        tap(choosePlan(service, MONTH, "1 month"), R.id.pay_now_text);
        Intent payPal = payPalScreen(service);
        // Leaving the PayPal screen returns RESULT_CANCELED with no data, which the app shows as a
        // cancelled payment.
        shadowOf(service).receiveResult(payPal, Activity.RESULT_CANCELED, null);
        toastShows(service.getString(R.string.payment_cancle));
    }

    /** A payment PayPal reports done is checked with the server for that plan, which received nothing: its answer shows. */
    @Test
    public void payPalPaymentReportedDoneIsCheckedWithTheServer() throws Exception {
        ServiceActivity service = openService("service-paypalpaid@example.com", CAMERA);
        // PayPalHelper now reports the payment as done, so the app asks the server to check it.
        answerPaid(PayPalHelper.class, true);
        tap(choosePlan(service, MONTH, "1 month"), R.id.pay_now_text);
        Intent payPal = payPalScreen(service);
        shadowOf(service).receiveResult(payPal, Activity.RESULT_OK, answer(payPal));
        toastShows("No payment was received for this transaction");
        String payment = payPal.getStringExtra(PayPalHelper.EXTRA_PAYMENT_ID);
        // The server logged that this payment id received nothing.
        assertTrue(serverLog().contains("PayPal check of transaction " + payment + ": no payment received"));
        // The checkOrder request for the payment names the one-month USD plan that was chosen.
        assertTrue(logLine("/as/order/checkOrder", payment).contains("\"pfe_id\":\"p30-month-USD\""));
        assertEquals(View.INVISIBLE, service.findViewById(R.id.img_vip).getVisibility());
    }

    /** The server's last log line holding both texts, or null. */
    private static String logLine(String path, String text) throws Exception {
        // Every line is scanned, so the last line holding both texts wins; null when none does.
        String found = null;
        for (String line : serverLog().split("\n")) {
            if (line.contains(path) && line.contains(text)) {
                found = line;
            }
        }
        return found;
    }

    /** The PayPal payment screen the app opened (the stand-in's), for the app's request. */
    private static Intent payPalScreen(ServiceActivity service) {
        // Reads the next activity started for a result, which the shadow consumes. It asserts that
        // this is PayPal's action with PayPal's request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(service).getNextStartedActivityForResult();
        assertTrue("PayPal opened", started != null && PayPalHelper.ACTION_PAY.equals(started.intent.getAction()));
        assertEquals(PayPalHelper.REQUEST_CODE_PAYMENT, started.requestCode);
        // assertNull with a message makes the check fail, naming the sheet, if the payment sheet
        // is still showing once PayPal opens.
        assertNull("payment sheet closed", latestPopup().isShowing() ? "showing" : null);
        return started.intent;
    }

    /** The payment screen's answer: the payment it made. */
    private static Intent answer(Intent payPal) {
        // The result carries back the payment id the app put on the request, as the payment just
        // made.
        return new Intent().putExtra(PayPalHelper.EXTRA_PAYMENT_ID, payPal.getStringExtra(PayPalHelper.EXTRA_PAYMENT_ID));
    }
}
