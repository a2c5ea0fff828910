/*
 * Tests two setting screens. One test picks a daylight-saving offset from the settings screen; the
 * offset is saved only when confirmed, and the settings screen shows it when it opens again. Three
 * tests use the list of direct devices that are played by RTSP address. In them, devices already
 * playing cannot be picked, a recorder's channels are picked after its row is expanded, a long
 * press marks the pressed device for deletion, and once the last device is deleted there is
 * nothing left to play. Flat list positions count the open channel rows, so each test spells out
 * the row order it assumes.
 */
package com.xc.hdscreen.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.xc.hdscreen.bean.ConnctInfo;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.SettingActivity;
import com.xc.hdscreen.ui.activity.SummerTimeSetActivity;
import com.xc.hdscreen.ui.activity.VideoDeviceListActivity;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** D20 (daylight-saving offset) and D22 (picking direct devices to play). */
public class SummerTimeAndDirectTest extends DevicesBase {

    /**
     * The highlighted offset is told apart by its text colour: choose_cc when chosen, text_setting
     * when not.
     */
    private static int textColor(SummerTimeSetActivity summer, int id) {
        return ((TextView) summer.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void daylightSavingOffsetIsSaved() throws Exception {
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        click(settings, R.id.sum_set);
        SummerTimeSetActivity summer = launch(SummerTimeSetActivity.class, waitForStarted(settings, SummerTimeSetActivity.class));
        int chosen = summer.getResources().getColor(R.color.choose_cc);
        // The zone entry is highlighted the first time the screen opens.
        assertEquals(chosen, textColor(summer, R.id.zone));
        click(summer, R.id.sixty);
        click(summer, R.id.title_left_img);
        // Leaving by the back button discards the choice; the fallback is also "0", so the check
        // holds whether itemchoose is unset or "0".
        assertEquals("0", StringCache.getInstance().queryCache("itemchoose", "0"));

        click(settings, R.id.sum_set);
        summer = launch(SummerTimeSetActivity.class, waitForStarted(settings, SummerTimeSetActivity.class));
        click(summer, R.id.sixty);
        assertEquals(chosen, textColor(summer, R.id.sixty));
        // A choice moves the highlight to sixty and gives the zone its plain text_setting colour.
        assertEquals(summer.getResources().getColor(R.color.text_setting), textColor(summer, R.id.zone));
        click(summer, R.id.title_right_text);
        assertTrue(summer.isFinishing());
        // A fresh settings screen shows the confirmed offset as "+60", and reopening the picker
        // highlights sixty again.
        SettingActivity again = launch(SettingActivity.class, new Intent());
        assertEquals("+60", ((TextView) again.findViewById(R.id.summ_show)).getText().toString());
        click(again, R.id.sum_set);
        summer = launch(SummerTimeSetActivity.class, waitForStarted(again, SummerTimeSetActivity.class));
        assertEquals(chosen, textColor(summer, R.id.sixty));
    }

    @Test
    public void pickDirectDevicesToPlay() throws Exception {
        directDevice("Recorder", "127.0.0.23", "NVR", 4);
        RtspDeviceInfo porch = directDevice("Porch", "127.0.0.21", "IPC", 1);
        RtspDeviceInfo shed = directDevice("Shed", "127.0.0.22", "IPC", 1);
        // the direct view's empty window opens the list with the addresses it already plays
        ArrayList<String> playing = new ArrayList<>(Arrays.asList(porch.toConnetcinfo().getUrlString()));
        VideoDeviceListActivity list = launch(VideoDeviceListActivity.class, new Intent().putStringArrayListExtra("playingsD", playing));
        ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.device_list);
        // The recorder is still closed, so the rows are Recorder, Porch and Shed; position 1 is
        // Porch, which gives the device_isplay toast and is not picked.
        devices.performItemClick(null, 1, 1);
        assertEquals(list.getString(R.string.device_isplay), ShadowToast.getTextOfLatestToast());
        // the recorder opens on its four channels: rows Recorder, CH1-CH4, Porch, Shed
        devices.performItemClick(null, 0, 0);
        // With the recorder open, positions 2, 4 and 6 are CH2, CH4 and Shed.
        devices.performItemClick(null, 2, 2);
        devices.performItemClick(null, 4, 4);
        devices.performItemClick(null, 6, 6);
        click(list, R.id.play_direct_device);
        List<String> urls = new ArrayList<>();
        for (Object info : (ArrayList<?>) shadowOf(list).getResultIntent().getSerializableExtra("direct_data")) {
            urls.add(((ConnctInfo) info).getUrlString());
        }
        // Sorting makes the check ignore the order in which picks are returned; each channel URL
        // takes its number as a path.
        java.util.Collections.sort(urls);
        assertEquals(Arrays.asList("rtsp://127.0.0.22:554/", "rtsp://127.0.0.23:554/ch2/", "rtsp://127.0.0.23:554/ch4/"), urls);
    }

    @Test
    public void longPressMarksThePressedDeviceBelowAnOpenRecorder() throws Exception {
        directDevice("Recorder", "127.0.0.23", "NVR", 1);
        directDevice("Porch", "127.0.0.21", "IPC", 1);
        directDevice("Shed", "127.0.0.22", "IPC", 1);
        VideoDeviceListActivity list = launch(VideoDeviceListActivity.class, new Intent());
        ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.device_list);
        devices.performItemClick(null, 0, 0);
        // rows: Recorder, its channel, Porch, Shed
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 2, 2);
        View porch = devices.getExpandableListAdapter().getGroupView(1, false, null, devices);
        assertEquals(View.VISIBLE, porch.findViewById(R.id.del_button).getVisibility());
        assertEquals(View.GONE, devices.getExpandableListAdapter().getGroupView(2, false, null, devices)
                .findViewById(R.id.del_button).getVisibility());
        porch.findViewById(R.id.del_button).performClick();
        List<String> left = new ArrayList<>();
        for (RtspDeviceInfo device : new DAO(RuntimeEnvironment.getApplication()).getRtspDevices()) {
            left.add(device.getDeviceName());
        }
        // Deleting removes Porch from the database; Recorder and Shed are left in their order.
        assertEquals(Arrays.asList("Recorder", "Shed"), left);
    }

    @Test
    public void lastDirectDeviceDeletedLeavesNothingToPlay() throws Exception {
        directDevice("Porch", "127.0.0.21", "IPC", 1);
        VideoDeviceListActivity list = launch(VideoDeviceListActivity.class, new Intent());
        ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.device_list);
        devices.performItemClick(null, 0, 0);
        // With one device, position 0 is that device's own row, so the long press marks it.
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        devices.getExpandableListAdapter().getGroupView(0, false, null, devices).findViewById(R.id.del_button).performClick();
        // Once the last device is deleted, the list has no adapter at all.
        assertNull(devices.getExpandableListAdapter());
        click(list, R.id.play_direct_device);
        // Play with nothing picked shows the no_device toast and keeps the list open.
        assertEquals(list.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }
}
