/*
 * Drives the device picker reached from the add button in the main screen's content, with an
 * account that owns a camera and a recorder. rows renders every adapter row and reads either the
 * group name or the device name, depending on whether the row's group layout is visible. tap uses
 * the same rows to find a label and clicks the matching layout. The test opens the group and the
 * recorder to reveal its channels, chooses the camera and one channel, and reads the chosen items
 * back from the picker's result intent.
 */
package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** N10: picking the cameras and recorder channels to watch. */
public class PickDevicesTest extends AppTestBase {

    private static final String FRONT = "1000100000001";
    private static final String RECORDER = "4001100000003";

    /** The labels of the picker's rows (groups, devices, channels) as shown. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row is a group header when its group layout is visible; otherwise its device name
            // holds the label of a device or a channel.
            boolean group = row.findViewById(R.id.group_layout).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(group ? R.id.group_name_text : R.id.device_name)).getText().toString());
        }
        return rows;
    }

    /** A tap on the row with this label (a group or recorder opens, a camera or channel is chosen). */
    private static void tap(ListView list, String label) {
        // Rows are rebuilt for each lookup because taps expand the list; a repeated label resolves
        // to its first row.
        int position = rows(list).indexOf(label);
        assertTrue(label + " not in " + rows(list), position >= 0);
        View row = list.getAdapter().getView(position, null, list);
        boolean group = row.findViewById(R.id.group_layout).getVisibility() == View.VISIBLE;
        // Group rows are clicked on their group layout and every other row on its device layout,
        // which either opens a recorder or chooses the item.
        row.findViewById(group ? R.id.group_layout : R.id.device_layout).performClick();
        // Lets the list refresh before the next rows call reads it.
        Steps.idle();
    }

    private static AddDevicePlayActivity openPicker(MainActivity main) throws Exception {
        main.getContentFragment().getView().findViewById(R.id.add_video_img).performClick();
        Steps.idle();
        AddDevicePlayActivity picker = launch(AddDevicePlayActivity.class, waitForStarted(main, AddDevicePlayActivity.class));
        final ListView list = picker.findViewById(R.id.device_list);
        waitFor("the device list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return picker;
    }

    @SuppressWarnings("unchecked")
    private static List<ChooseItem> chosen(Activity picker) {
        // The chosen items travel as a Serializable list inside a bundle, and both use the key
        // devices.
        Bundle result = shadowOf(picker).getResultIntent().getBundleExtra("devices");
        return (List<ChooseItem>) result.getSerializable("devices");
    }

    @Test
    public void cameraAndRecorderChannelAreChosenToPlay() throws Exception {
        signIn("adddevice-pick@example.com", "secret12", FRONT, RECORDER);
        AddDevicePlayActivity picker = openPicker(startApp());
        ListView list = picker.findViewById(R.id.device_list);
        // Before any tap, only the group header is listed.
        assertEquals("[My devices]", rows(list).toString());
        tap(list, "My devices");
        tap(list, "Front door");
        tap(list, "Recorder");
        // Opening the recorder lists its four channels beneath it.
        assertEquals("[My devices, Front door, Recorder, CH1, CH2, CH3, CH4]", rows(list).toString());
        tap(list, "CH3");
        click(picker, R.id.add_device);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> picked = new ArrayList<>();
        for (ChooseItem item : chosen(picker)) {
            // Each choice is recorded as serial/mode; the camera is expected with mode 0 and CH3
            // with mode 2.
            picked.add(item.getInfo().getEqupId() + "/" + item.getMode());
        }
        // Sorted because the order of the result is not part of what is checked.
        java.util.Collections.sort(picked);
        assertEquals("[" + FRONT + "/0, " + RECORDER + "/2]", picked.toString());
    }
}
