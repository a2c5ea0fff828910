package com.xc.hdscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The steps the service tests share: the app's start, the way to a device's service screen, its lists and popups. */
final class ServiceSteps {

    private ServiceSteps() {
    }

    /** Like AppTestBase.waitFor, but the main looper's clock moves on too (delayed posts run). */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        AppTestBase.waitFor(what, 20000, new Runnable() {
            public void run() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }, condition);
    }

    static void toastShows(final String text) throws Exception {
        until("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A new account with the camera, signed in; the app's start, then the camera's service screen. */
    static ServiceActivity openService(String email, String camera) throws Exception {
        AppTestBase.signIn(email, "secret123", camera);
        return openService(AppTestBase.startApp());
    }

    /** Menu -> device manager, the first group opened, its first device's details -> cloud service. */
    static ServiceActivity openService(MainActivity main) throws Exception {
        AppTestBase.click(main, R.id.dev_manager);
        final ListView tree = (ListView) main.getContentFragment().getView().findViewById(R.id.device_list);
        until("device tree", new Callable<Boolean>() {
            public Boolean call() {
                return tree.getAdapter() != null && tree.getAdapter().getCount() > 0;
            }
        });
        tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
        tree.getAdapter().getView(1, null, tree).findViewById(R.id.nvr_choose_img).performClick();
        DeviceDetailsActivity details = AppTestBase.launch(DeviceDetailsActivity.class,
                AppTestBase.waitForStarted(main, DeviceDetailsActivity.class));
        AppTestBase.click(details, R.id.cloud_service);
        return plansShown(AppTestBase.launch(ServiceActivity.class,
                AppTestBase.waitForStarted(details, ServiceActivity.class)));
    }

    /** Waits for the screen's plan list. */
    static ServiceActivity plansShown(final ServiceActivity service) throws Exception {
        until("plans", new Callable<Boolean>() {
            public Boolean call() {
                return plans(service).getAdapter() != null;
            }
        });
        return service;
    }

    static ListView plans(Activity service) {
        return (ListView) service.findViewById(R.id.order_list);
    }

    /** The plan row (a fresh view of the list's adapter) whose package title is the given one, or null. */
    static View planRow(Activity service, String packageTitle) {
        ListView list = plans(service);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (packageTitle.equals(text(row, R.id.order_day))) {
                return row;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row's buy button: the plan-type picker opens; returns it. */
    static PopupWindow openPicker(Activity service, String packageTitle) {
        planRow(service, packageTitle).findViewById(R.id.order_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow picker = AppTestBase.latestPopup();
        assertTrue("plan-type picker shows", picker != null && picker.isShowing());
        return picker;
    }

    /** The plan types the picker offers, in order. */
    static String pickerTitles(PopupWindow picker) {
        ListView list = (ListView) picker.getContentView().findViewById(R.id.detail_type_lv);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(text(list.getAdapter().getView(i, null, list), R.id.could_type_tv));
        }
        return titles.toString();
    }

    /** A tap on the picker's plan type with this title. */
    static void pick(PopupWindow picker, String title) {
        ListView list = (ListView) picker.getContentView().findViewById(R.id.detail_type_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.could_type_tv))) {
                row.findViewById(R.id.could_type_tv).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no plan type " + title + " in " + pickerTitles(picker));
    }

    /** Picks a plan that is for sale: the payment sheet opens; returns it. */
    static PopupWindow choosePlan(Activity service, String packageTitle, String planTitle) {
        PopupWindow picker = openPicker(service, packageTitle);
        pick(picker, planTitle);
        PopupWindow pay = AppTestBase.latestPopup();
        assertTrue("payment sheet shows", pay != picker && pay.isShowing());
        return pay;
    }

    static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
