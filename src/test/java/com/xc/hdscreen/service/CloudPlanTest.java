/*
 * Exercises the cloud-storage screen of one device: its plan rows, expiry, VIP mark and plan-type
 * picker, all found through the ServiceSteps helpers. Tests open ServiceActivity for CAMERA, open
 * the picker of a row by its title, and pick an entry. Picking a paid type opens the payment
 * sheet, and picking the free trial claims a gift at the server. After a claim the plans reload:
 * the gift is gone, the expiry shows, and the same expiry is seen again when the screen is reached
 * from Mine's cloud devices. One test claims the gift straight at the server first, so the app's
 * own claim is refused.
 */
package com.xc.hdscreen.service;

import static com.xc.hdscreen.service.ServiceSteps.openPicker;
import static com.xc.hdscreen.service.ServiceSteps.openService;
import static com.xc.hdscreen.service.ServiceSteps.pick;
import static com.xc.hdscreen.service.ServiceSteps.pickerTitles;
import static com.xc.hdscreen.service.ServiceSteps.planRow;
import static com.xc.hdscreen.service.ServiceSteps.plans;
import static com.xc.hdscreen.service.ServiceSteps.plansShown;
import static com.xc.hdscreen.service.ServiceSteps.text;
import static com.xc.hdscreen.service.ServiceSteps.toastShows;
import static com.xc.hdscreen.service.ServiceSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.bean.OrderItem;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.CloudDeviceActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;
import com.xc.hdscreen.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** A21: a device's cloud-storage plans, expiry and plan-type picker; A24: claiming the free gift plan. */
public class CloudPlanTest extends AppTestBase {

    /**
     * The device id bound to the account in every test.
     */
    private static final String CAMERA = "1000100000001";
    /**
     * Titles of the two plan rows, used to find a row and open its picker.
     */
    private static final String WEEK = "7-day cycle recording";
    private static final String MONTH = "30-day cycle recording";

    @Test
    public void plansOfADeviceAndThePlanTypePicker() throws Exception {
        ServiceActivity service = openService("service-plans@example.com", CAMERA);
        // The device has no plan yet, so the expiry is hidden and the VIP mark is invisible but
        // keeps its space.
        assertEquals(View.GONE, service.findViewById(R.id.expiration_time).getVisibility());
        assertEquals(View.INVISIBLE, service.findViewById(R.id.img_vip).getVisibility());
        assertEquals(2, plans(service).getAdapter().getCount());
        // The week row shows the send_free text while the gift is still unclaimed. The month row
        // shows its price and a "30 days" duration.
        assertEquals(service.getString(R.string.send_free), text(planRow(service, WEEK), R.id.order_pay));
        assertEquals("8.00", text(planRow(service, MONTH), R.id.order_pay));
        assertEquals("30 days", text(planRow(service, MONTH), R.id.order_price));

        PopupWindow picker = openPicker(service, MONTH);
        // pickerTitles joins the picker's entries with ", ", here two durations.
        assertEquals("1 month, 1 year", pickerTitles(picker));
        pick(picker, "1 year");
        assertFalse(picker.isShowing());
        // A paid pick closes the picker and shows a different popup, the payment sheet, as the
        // latest one.
        assertTrue("payment sheet", latestPopup() != picker && latestPopup().isShowing());
    }

    @Test
    public void closingThePickerChoosesNoPlan() throws Exception {
        ServiceActivity service = openService("service-noplan@example.com", CAMERA);
        PopupWindow picker = openPicker(service, WEEK);
        // A tap on the picker's own content closes it without picking.
        picker.getContentView().performClick();
        assertFalse(picker.isShowing());
        until("a moment", new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        // The latest popup is still the picker, so no payment sheet opened, and no claim toast
        // appeared.
        assertTrue("no payment sheet", latestPopup() == picker);
        assertNull("nothing claimed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceScreenWithoutADeviceClosesQuietly() {
        // Built with an empty intent, so no device is given; the screen finishes itself during
        // setup. It is then destroyed to end its lifecycle.
        ActivityController<ServiceActivity> screen = Robolectric.buildActivity(ServiceActivity.class, new Intent()).setup();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void freeGiftPlanIsClaimedAndShownUnderCloudDevices() throws Exception {
        // Signing in with CAMERA binds the device to the account, and main is kept so the test can
        // later reach Mine from it.
        signIn("service-gift@example.com", "secret123", CAMERA);
        MainActivity main = startApp();
        final ServiceActivity service = openService(main);
        PopupWindow picker = openPicker(service, WEEK);
        // Before the claim, the week picker lists the free trial first, followed by the paid
        // types.
        assertEquals("Free trial, 1 month, 1 month, 1 year", pickerTitles(picker));
        pick(picker, "Free trial, 1 month");
        toastShows(service.getString(R.string.get_the_success));
        // The expected expiry is the valid_date text filled with the end time the server logged
        // for this device, formatted by FileUtil.timedate.
        final String validUntil = String.format(service.getString(R.string.valid_date),
                FileUtil.timedate(lastLogged("started on " + CAMERA + " until")));
        // The reload is done when the week row turns from the gift to the 3.00 price and the
        // expiry is visible.
        until("plans reloaded without the gift, with the expiry", new Callable<Boolean>() {
            public Boolean call() {
                return "3.00".equals(text(planRow(service, WEEK), R.id.order_pay))
                        && service.findViewById(R.id.expiration_time).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(validUntil, text(service.getWindow().getDecorView(), R.id.expiration_time));
        assertEquals(View.VISIBLE, service.findViewById(R.id.img_vip).getVisibility());

        // The same main screen is used to go to Mine, then to the cloud devices, where this device
        // is the only row.
        click(main, R.id.head_img_layout);
        MineActivity mine = launch(MineActivity.class, waitForStarted(main, MineActivity.class));
        click(mine, R.id.cloud_device);
        CloudDeviceActivity cloud = launch(CloudDeviceActivity.class, waitForStarted(mine, CloudDeviceActivity.class));
        final ListView devices = (ListView) cloud.findViewById(R.id.cloud_device_lv);
        until("cloud devices", new Callable<Boolean>() {
            public Boolean call() {
                return devices.getAdapter() != null && devices.getAdapter().getCount() == 1;
            }
        });
        // A row view is built from the adapter and its to_service button is tapped, which starts
        // ServiceActivity for the device.
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.to_service).performClick();
        final ServiceActivity again = plansShown(launch(ServiceActivity.class, waitForStarted(cloud, ServiceActivity.class)));
        // The screen opened from the cloud devices shows the same expiry and VIP mark, so the
        // claim is read back from the server.
        assertEquals(validUntil, text(again.getWindow().getDecorView(), R.id.expiration_time));
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_vip).getVisibility());
    }

    /** The gift was taken meanwhile from another phone: the server's refusal shows and the plans are loaded again. */
    @Test
    public void giftAlreadyTakenElsewhereIsRefused() throws Exception {
        final ServiceActivity service = openService("service-gifttwice@example.com", CAMERA);
        // The claim is made straight at the server with the pfe id of the first USD entry of the
        // first plan row, for the same device. A "code":0 reply means it was accepted.
        Map<String, String> claim = new HashMap<>();
        claim.put("pfe_id", ((OrderItem) plans(service).getAdapter().getItem(0)).getCouldTypeUSDList().get(0).getPfeId());
        claim.put("device_id", CAMERA);
        String reply = post("http://www.cloudserver.example/as/order/usingTheGiftForDeviceFromUs", claim);
        assertTrue(reply, reply.contains("\"code\":0"));

        // The app's own claim now fails. The server's message is shown as a toast and the plans
        // reload without the gift.
        pick(openPicker(service, WEEK), "Free trial, 1 month");
        toastShows("The gift plan can only be used on a device that never had a plan");
        until("plans without the gift", new Callable<Boolean>() {
            public Boolean call() {
                return "3.00".equals(text(planRow(service, WEEK), R.id.order_pay));
            }
        });
    }
}
