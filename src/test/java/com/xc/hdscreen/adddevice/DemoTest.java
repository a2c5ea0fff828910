/*
 * Covers the demo tab, the demo player and the one-time device-manager walkthrough. demoGrid opens
 * the demo tab and waits until the grid has rows. timesWatched reads the server's demo list over
 * HTTP to get one device's view count, so a test can compare the count before and after playback.
 * watch launches the player with the name and VR flag a grid tap would pass, and each test then
 * settles until it sees a picture, the VR surface or the spinner gone. The walkthrough test relies
 * on a stored first-start flag, so a second visit opens nothing.
 */
package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.DemostrationActivity;
import com.xc.hdscreen.ui.activity.DeviceManagerDemoActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.utils.StringCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** N11: the demo devices; N12: a demo stream; N13: the device-manager walkthrough. */
public class DemoTest extends AppTestBase {

    /**
     * Clicks the demo tab, then reads the grid from the main activity's current content fragment;
     * the wait needs rows, not just an adapter.
     */
    private static GridView demoGrid(MainActivity main) throws Exception {
        click(main, R.id.demo);
        final GridView grid = main.getContentFragment().getView().findViewById(R.id.demodevice);
        waitFor("the demo devices", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        return grid;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** How often the server counted a demo device watched. */
    private static String timesWatched(String name) throws Exception {
        // Posts an empty form to the demo-list endpoint; the answer's data array holds one object
        // per demo device, with its name and num.
        JSONArray demos = new JSONObject(post("http://www.api-server.example/as/testDevice/getDeviceList",
                new HashMap<String, String>())).getJSONArray("data");
        for (int i = 0; i < demos.length(); i++) {
            if (demos.getJSONObject(i).getString("device_name").equals(name)) {
                return demos.getJSONObject(i).getString("num");
            }
        }
        // Null when no device has that name; Integer.parseInt in demoStreamPlaysAndIsCounted would
        // then throw.
        return null;
    }

    @Test
    public void demoDevicesAreListedAndOneIsOpened() throws Exception {
        MainActivity main = startApp();
        GridView grid = demoGrid(main);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            // Each label joins name and type, and adds " VR" only when the VR badge is visible,
            // e.g. "Hall panorama IPC VR".
            shown.add(text(item, R.id.demodevice_name) + " " + text(item, R.id.device_type)
                    + (item.findViewById(R.id.vrLin).getVisibility() == View.VISIBLE ? " VR" : ""));
        }
        assertEquals(Arrays.asList("Front door IPC", "Garden IPC", "Recorder NVR", "Hall panorama IPC VR"), shown);
        // Position 3 is "Hall panorama", the only VR demo in the expected list.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.item_parent).performClick();
        Intent demo = waitForStarted(main, DemostrationActivity.class);
        assertEquals("Hall panorama", demo.getStringExtra("deviceString"));
        assertTrue(demo.getBooleanExtra("isVR", false));
    }

    @Test
    public void menuButtonInLandscapeAsksForPortrait() throws Exception {
        MainActivity main = startApp();
        demoGrid(main);
        // Changes the orientation field in place without delivering a configuration change, so
        // only code that reads it at click time sees landscape.
        main.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.getContentFragment().getView().findViewById(R.id.title_left_img).performClick();
        assertEquals(main.getString(R.string.switch_portrait), ShadowToast.getTextOfLatestToast());
    }

    private static DemostrationActivity watch(String name, boolean vr) {
        return launch(DemostrationActivity.class, new Intent().putExtra("deviceString", name).putExtra("isVR", vr));
    }

    @Test
    public void demoStreamPlaysAndIsCounted() throws Exception {
        String before = timesWatched("Garden");
        final DemostrationActivity demo = watch("Garden", false);
        Steps.settleUntil("the demo picture", new Callable<Boolean>() {
            public Boolean call() {
                return Steps.showsPicture(demo.findViewById(R.id.surfaceParent));
            }
        });
        // While the stream plays, both the progress spinner and the play button are hidden.
        assertEquals(View.GONE, demo.findViewById(R.id.vrprogress).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.playDevice).getVisibility());
        // The server count must rise by exactly one, e.g. from "7" to "8"; the check compares
        // strings, so the count must come back in plain decimal.
        final int expected = Integer.parseInt(before) + 1;
        // Polled, so the count may reach the server after the picture has appeared.
        waitFor("the count", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return String.valueOf(expected).equals(timesWatched("Garden"));
            }
        });
        // After close_vr the play button is expected to be back.
        click(demo, R.id.close_vr);
        assertEquals(View.VISIBLE, demo.findViewById(R.id.playDevice).getVisibility());
    }

    @Test
    public void panoramicDemoPlaysOnTheVrSurface() throws Exception {
        final DemostrationActivity demo = watch("Hall panorama", true);
        final ViewGroup surface = demo.findViewById(R.id.surfaceParent);
        Steps.settleUntil("the VR surface", new Callable<Boolean>() {
            public Boolean call() {
                // A child in the surface parent is taken as the VR surface being attached;
                // showsPicture is not used for the panorama.
                return surface.getChildCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, demo.findViewById(R.id.is_vr).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.vrprogress).getVisibility());
    }

    @Test
    public void unknownDemoStopsTheSpinner() throws Exception {
        // "Attic" is not among the demo names, so the player must give up and stop its spinner.
        final DemostrationActivity demo = watch("Attic", false);
        Steps.settleUntil("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return demo.findViewById(R.id.vrprogress).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, demo.findViewById(R.id.playDevice).getVisibility());
        assertFalse(Steps.showsPicture(demo.findViewById(R.id.surfaceParent)));
    }

    // ------------------------------------------------------------------ N13

    @Test
    public void walkthroughShowsOnceOnTheFirstVisit() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.dev_manager);
        DeviceManagerDemoActivity walk = launch(DeviceManagerDemoActivity.class, waitForStarted(main, DeviceManagerDemoActivity.class));
        // The first-start flag is already set once the walkthrough is open, before any step is
        // tapped.
        assertTrue(StringCache.getInstance().getBooleanPreference("isfirststart_1"));
        // Each of the first three steps hides itself when tapped, and the activity stays open
        // throughout.
        for (int id : new int[] {R.id.demo1, R.id.demo2, R.id.demo3}) {
            click(walk, id);
            assertEquals(View.GONE, walk.findViewById(id).getVisibility());
        }
        assertFalse(walk.isFinishing());
        // Only the fourth step closes the walkthrough.
        click(walk, R.id.demo4);
        assertTrue(walk.isFinishing());

        // Leaving the tab and coming back to device manager, with the flag now set, must not start
        // the walkthrough again.
        click(main, R.id.demo);
        click(main, R.id.dev_manager);
        assertEquals(0, started(main, DeviceManagerDemoActivity.class));
    }
}
