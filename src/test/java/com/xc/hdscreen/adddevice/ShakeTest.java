/*
 * Drives the shake-to-search flow under Robolectric: a fake accelerometer is registered, the shake
 * screen is opened from the add-device dialog and given one sensor event, and the popup it shows
 * leads to the search result list. The tests read that list, open a row's login dialog, and check
 * which player screen starts and with which LocalDevice extra. The order of setup matters: shake()
 * registers the sensor and the parcelling monitor before any launch, and login() needs the results
 * screen already open.
 */
package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.LocalePlayerActivity;
import com.xc.hdscreen.ui.activity.SearchResultActivity;
import com.xc.hdscreen.ui.activity.ShakeActivity;
import com.xc.hdscreen.ui.activity.VRPlayerActivity;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** N7: shaking the phone finds the cameras on the LAN; one of them is watched with its own login. */
public class ShakeTest extends AppTestBase {

    /** The shake screen from the add-device dialog, shaken once: the search has begun. */
    private static ShakeActivity shake() throws Exception {
        // The accelerometer is added before the launch, so it is already present whenever the
        // shake screen asks the sensor manager for sensors.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Installed before any screen starts, so later extras, including the LocalDevice read at
        // the end of the first test, arrive as parcelled copies and not as the sender's objects.
        Steps.parcelStartedIntents();
        ShakeActivity shake = launch(ShakeActivity.class, Steps.addBy(startApp(), R.id.yaoyiyao, ShakeActivity.class));
        // This single event goes to every listener registered for the accelerometer; the tests
        // expect it alone to start the search.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {2f, 21f, 9.8f}).build());
        return shake;
    }

    /** The shake screen shaken once; returns the list of what it found. */
    private static SearchResultActivity shakeAndOpenResults() throws Exception {
        ShakeActivity shake = shake();
        // The search result shows as a popup, so this polls until the latest popup exists and is
        // showing.
        waitFor("search result", new Callable<Boolean>() {
            public Boolean call() {
                return latestPopup() != null && latestPopup().isShowing();
            }
        });
        View found = latestPopup().getContentView();
        // The count text must begin with "4 ", matching the four rows the first test expects in
        // the list.
        assertTrue(((TextView) found.findViewById(R.id.shake_device_number)).getText().toString().startsWith("4 "));
        found.findViewById(R.id.shake_has_device).performClick();
        return launch(SearchResultActivity.class, waitForStarted(shake, SearchResultActivity.class));
    }

    /**
     * Reads the device rows as "id ip" strings, skipping header and footer positions; with one
     * header, no footer and five adapter items, i runs from 1 to 4.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.localId)).getText() + " " + ((TextView) row.findViewById(R.id.localIp)).getText());
        }
        return rows;
    }

    /**
     * Taps a row by its raw position, header included, and returns the popup that tap shows; a
     * null user leaves both fields as the dialog filled them, which the empty-login and
     * saved-login tests rely on.
     */
    private static View login(SearchResultActivity results, int row, String user, String password) {
        Steps.tapRow((ListView) results.findViewById(R.id.searchList), row);
        View dialog = latestPopup().getContentView();
        if (user != null) {
            Steps.type(dialog, R.id.account, user);
            Steps.type(dialog, R.id.password, password);
        }
        return dialog;
    }

    @Test
    public void shakeFindsTheLanCamerasAndOneIsWatched() throws Exception {
        SearchResultActivity results = shakeAndOpenResults();
        assertEquals(Arrays.asList("1000100000001 127.0.0.21:9999", "1000100000002 127.0.0.22:9999",
                "4001100000003 127.0.0.23:9999", "1000500000004 127.0.0.24:9999"), rows((ListView) results.findViewById(R.id.searchList)));
        // The title check shows that position 2 is expected to open the second listed device.
        View dialog = login(results, 2, "admin", "garden123");
        assertEquals("1000100000002", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.complete).performClick();
        Intent watch = waitForStarted(results, LocalePlayerActivity.class);
        // Read after parcelling, so the id and password checked here are the ones the results
        // screen put in when it started the player.
        LocalDevice device = watch.getParcelableExtra("LocalDevice");
        assertEquals("1000100000002", device.getDeviceId());
        assertEquals("garden123", device.getDevicePwd());

        final LocalePlayerActivity player = launch(LocalePlayerActivity.class, watch);
        // Unlike waitFor, settleUntil also advances the main looper in 50 ms steps, for up to 15
        // s, until a GLPlayView under the window holds a picture.
        Steps.settleUntil("the camera's picture", new Callable<Boolean>() {
            public Boolean call() {
                return Steps.showsPicture(player.getWindow().getDecorView());
            }
        });
    }

    @Test
    public void searchEndingAfterBackShowsNothing() throws Exception {
        // Back is pressed right after the shake, before any result popup can show.
        shake().onBackPressed();
        // The condition only turns true once 5 s of wall-clock time have passed, so the wait
        // outlasts the search; after it, no popup may be showing.
        final long end = System.currentTimeMillis() + 5000;
        waitFor("the search's end, about 3 s after the shake", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertTrue(latestPopup() == null || !latestPopup().isShowing());
    }

    @Test
    public void cameraLoginMustBeTyped() throws Exception {
        SearchResultActivity results = shakeAndOpenResults();
        // With nothing typed, the complete click must be refused with the account prompt as a
        // toast.
        login(results, 1, null, null).findViewById(R.id.complete).performClick();
        assertEquals(results.getString(R.string.device_account), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panoramicCameraOpensInTheVrPlayerWithItsSavedLogin() throws Exception {
        // A saved login for the fourth device is cached first; the dialog is then expected to
        // prefill its password, and the VR player intent to carry the cached account.
        StringCache.getInstance().addCache("1000500000004", "{\"localName\":\"admin\",\"localPwd\":\"fish123\"}");
        SearchResultActivity results = shakeAndOpenResults();
        View dialog = login(results, 4, null, null);
        assertEquals("fish123", ((EditText) dialog.findViewById(R.id.password)).getText().toString());
        dialog.findViewById(R.id.complete).performClick();
        Intent watch = waitForStarted(results, VRPlayerActivity.class);
        assertEquals("admin", ((LocalDevice) watch.getParcelableExtra("LocalDevice")).getDeviceAccount());
    }
}
