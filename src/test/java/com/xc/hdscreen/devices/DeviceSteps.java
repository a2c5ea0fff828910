package com.xc.hdscreen.devices;

import static com.xc.hdscreen.AppTestBase.awaitBroadcast;
import static com.xc.hdscreen.AppTestBase.click;
import static com.xc.hdscreen.AppTestBase.launch;
import static com.xc.hdscreen.AppTestBase.post;
import static com.xc.hdscreen.AppTestBase.resultOf;
import static com.xc.hdscreen.AppTestBase.waitFor;
import static com.xc.hdscreen.AppTestBase.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.dialog.ProcessDialog;
import com.xc.hdscreen.utils.StringCache;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps of the device jobs: the server's tree through GroupManager, the device manager screen and its rows. */
final class DeviceSteps {

    static final String FRONT_DOOR = "1000100000001";
    static final String GARDEN = "1000100000002";
    static final String RECORDER = "4001100000003";

    private DeviceSteps() {
    }

    /** The tree GroupManager builds from the server's groups and devices (groups after their devices). */
    @SuppressWarnings("unchecked")
    static List<DeviceNode> tree() throws Exception {
        awaitBroadcast("com.longse.freeip.getdevicegroup", new Runnable() {
            public void run() {
                GroupManager.getInstance().getGroupDevice(0, 0, 1);
            }
        });
        return (List<DeviceNode>) StringCache.getInstance().getBusinessDate("com.longse.freeip.getdevicegroup");
    }

    static DeviceNode node(List<DeviceNode> tree, String label) {
        for (DeviceNode node : tree) {
            if (label.equals(node.getLabel())) {
                return node;
            }
        }
        return null;
    }

    /** Labels of the tree's nodes of a type (0 group, 1 device, 2 channel) in the tree's order. */
    static List<String> labels(List<DeviceNode> tree, int type) {
        List<String> labels = new ArrayList<>();
        for (DeviceNode node : tree) {
            if (node.getType() == type) {
                labels.add(node.getLabel());
            }
        }
        return labels;
    }

    /** A group made through the app's own group manager; returns its cate_id. */
    static String newGroup(final String name) throws Exception {
        assertEquals(200, resultOf(awaitBroadcast("com.longse.freeip.savefenzuaction", new Runnable() {
            public void run() {
                DeviceCateManager.getInstance().actionSaveFenZuAction(name);
            }
        })));
        return node(tree(), name).getDeviceInfo().getCateId();
    }

    static void moveToGroup(final String deviceId, final String cateId) throws Exception {
        assertEquals(200, resultOf(awaitBroadcast("com.longse.freeip.cahngedeviceaction", new Runnable() {
            public void run() {
                DeviceCateManager.getInstance().actionChangeDeviceCateAction(deviceId, cateId);
            }
        })));
    }

    /** The main screen with the device manager chosen in the side menu, once its list shows the label. */
    static MainActivity deviceManager(String label) throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.dev_manager);
        waitForRow(main, label);
        return main;
    }

    static ListView list(MainActivity main) {
        return (ListView) shown(main, R.id.device_list);
    }

    /** A view of the content fragment shown (every section has a title bar of its own). */
    static View shown(MainActivity main, int id) {
        return main.getContentFragment().getView().findViewById(id);
    }

    static void waitForRow(final MainActivity main, final String label) throws Exception {
        waitFor("row " + label, new Callable<Boolean>() {
            public Boolean call() {
                return position(list(main), label) >= 0;
            }
        });
    }

    /** Row position of the node with this label, -1 when it is not shown. */
    static int position(ListView list, String label) {
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((Node) list.getAdapter().getItem(i)).getLabel())) {
                return i;
            }
        }
        return -1;
    }

    /** The row view of a label as the list lays it out. */
    static View row(ListView list, String label) {
        return rowAt(list, position(list, label));
    }

    static View rowAt(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return position < 0 ? null : list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a row (groups and devices expand or collapse). */
    static void tap(MainActivity main, String label) throws Exception {
        waitForRow(main, label);
        ListView list = list(main);
        int position = position(list, label);
        list.performItemClick(row(list, label), position, position);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Long-presses a row and drags it by rows (negative: up), then lets go. */
    static void drag(MainActivity main, String label, int rows) throws Exception {
        waitForRow(main, label);
        ListView list = list(main);
        View row = row(list, label);
        int position = position(list, label);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        ViewGroup layer = (ViewGroup) list.getParent();
        int y = 2000;
        long time = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < Math.abs(rows); i++) {
            y += Integer.signum(rows) * row.getHeight();
            layer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Details of a device of "My devices", opened from its row in the device manager. */
    static DeviceDetailsActivity details(String device) throws Exception {
        MainActivity main = deviceManager("My devices");
        tap(main, "My devices");
        waitForRow(main, device);
        row(list(main), device).findViewById(R.id.nvr_choose_img).performClick();
        return launch(DeviceDetailsActivity.class, waitForStarted(main, DeviceDetailsActivity.class));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a progress dialog is up (the screen waits for the server). */
    static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProcessDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static void finished(final Activity activity) throws Exception {
        waitFor(activity.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The account's device removed on the server by another phone of the same account. */
    static void removedElsewhere(String deviceId) {
        String reply = post("http://www.cloudservice.example/as/device/breakDevice", Collections.singletonMap("device_id", deviceId));
        assertTrue(reply, reply.contains("\"code\":0"));
    }
}
