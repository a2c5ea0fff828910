/*
 * Robolectric tests of logging in to one device by serial number from the main screen's side menu.
 * Each test starts the app, opens the serial form, fills serial, user and password through type,
 * and taps the login action. logIn then waits for SNLoginActivity to start and launches it.
 * Asynchronous results are polled through until: shown finds the visible fragment, and playing
 * checks the window grid for titles and pictures. The history test seeds StringCache before the
 * app starts, so the form's popup can offer the remembered logins.
 */
package com.xc.hdscreen.service;

import static com.xc.hdscreen.service.ServiceSteps.text;
import static com.xc.hdscreen.service.ServiceSteps.toastShows;
import static com.xc.hdscreen.service.ServiceSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.fragment.PanoramicVRFragment;
import com.xc.hdscreen.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.view.GLPlayView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A20: log in to one device by its serial number from the side menu, and watch all its channels. */
public class SerialLoginTest extends AppTestBase {

    /**
     * The serial used to log in, also expected as the device screen's title.
     */
    private static final String RECORDER = "4001100000003";

    @Test
    public void serialLoginShowsEveryChannelLiveAndInPlayback() throws Exception {
        MainActivity main = startApp();
        final SNLoginActivity device = logIn(main, RECORDER, "admin", "nvr12345");
        // Channels come up asynchronously, so until retries the check, moving the main looper's
        // clock on 100 ms each round so that delayed posts run.
        until("the recorder's 4 channels live", new Callable<Boolean>() {
            public Boolean call() {
                // With four titles, playing looks up the windows frame_screen1 to frame_screen4 by
                // resource name.
                return playing(device, "Recorder,CH1", "Recorder,CH2", "Recorder,CH3", "Recorder,CH4");
            }
        });
        assertEquals(RECORDER, text(device.getWindow().getDecorView(), R.id.title_text));

        // Both the PlaybackFragment and all four channels must show before the wait ends, since
        // the switch and the reconnection happen separately.
        click(device, R.id.title_right_img);
        until("the recorder's 4 channels in playback", new Callable<Boolean>() {
            public Boolean call() {
                return shown(device) instanceof PlaybackFragment
                        && playing(device, "Recorder,CH1", "Recorder,CH2", "Recorder,CH3", "Recorder,CH4");
            }
        });
    }

    @Test
    public void emptySerialIsRefused() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.serial_login);
        type(main, "", "admin", "nvr12345");
        click(main, R.id.snLoginAction);
        // The refusal happens at once, so the toast is read directly with no polling.
        assertEquals(main.getString(R.string.inputHint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownSerialShowsTheServersMessageAndIsNotRemembered() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.serial_login);
        type(main, "9999900000009", "admin", "nvr12345");
        click(main, R.id.snLoginAction);
        // The server's answer arrives later, so the toast is polled for.
        toastShows("No device with this serial number");
        // The history key still gives back the default passed in, so the refused serial was not
        // stored.
        assertEquals("", StringCache.getInstance().queryCache("locale_record_snkey", ""));
    }

    @Test
    public void deviceTypeDecidesTheView() throws Exception {
        MainActivity main = startApp();
        final SNLoginActivity camera = logIn(main, "1000100000001", "admin", "door123");
        until("the camera in one window", new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup screens = (ViewGroup) camera.findViewById(R.id.screen_frame);
                // A single camera fills one window: no second numbered screen exists, and with one
                // title playing reads the first child of screen_frame.
                return screens.findViewById(R.id.frame_screen2) == null && playing(camera, "Front door");
            }
        });
        // The camera screen is closed before the second login, which starts again from the same
        // main screen.
        camera.finish();
        SNLoginActivity panorama = logIn(main, "1000500000004", "admin", "fish123");
        // Checked straight after launch, without waiting.
        assertTrue(shown(panorama) instanceof PanoramicVRFragment);
    }

    /** The history offers every remembered serial that starts with the text typed, except that text itself. */
    @Test
    public void historyOffersEveryLongerSerialAndFillsItsLogin() throws Exception {
        // The second serial is the first one with one more digit, which the prefix checks below
        // depend on.
        StringCache.getInstance().addCache("locale_record_snkey", "{\"locale_arr\":["
                + "{\"account\":\"admin\",\"pwd\":\"door123\",\"sn\":\"1000100000001\"},"
                + "{\"account\":\"guest\",\"pwd\":\"guest123\",\"sn\":\"10001000000012\"},"
                + "{\"account\":\"admin\",\"pwd\":\"garden123\",\"sn\":\"1000100000002\"}]}");
        MainActivity main = startApp();
        click(main, R.id.serial_login);
        EditText serial = (EditText) main.findViewById(R.id.snInput);
        serial.requestFocus();
        // All three stored serials start with this 12-digit text and none equals it, so all three
        // are offered in their stored order.
        serial.setText("100010000000");
        PopupWindow history = latestPopup();
        assertTrue(history.isShowing());
        assertEquals("1000100000001, 10001000000012, 1000100000002", offered(history));

        // Now the first entry equals the text and the third does not start with it, which leaves
        // only the 14-digit serial.
        serial.setText("1000100000001");
        assertTrue(history.isShowing());
        assertEquals("10001000000012", offered(history));
        ListView list = (ListView) history.getContentView().findViewById(R.id.locale_record);
        // A click on a fresh view of row 0 fills all three fields from that history entry.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("10001000000012", serial.getText().toString());
        assertEquals("guest", ((EditText) main.findViewById(R.id.deviceUser)).getText().toString());
        assertEquals("guest123", ((EditText) main.findViewById(R.id.devicepassWord)).getText().toString());
    }

    // ------------------------------------------------------------------ steps

    private static void type(Activity main, String serial, String user, String password) {
        ((EditText) main.findViewById(R.id.snInput)).setText(serial);
        ((EditText) main.findViewById(R.id.deviceUser)).setText(user);
        ((EditText) main.findViewById(R.id.devicepassWord)).setText(password);
    }

    /** Menu -> serial login, the device's serial and login typed, "log in": the device's screen. */
    private static SNLoginActivity logIn(MainActivity main, String serial, String user, String password) throws Exception {
        click(main, R.id.serial_login);
        type(main, serial, user, password);
        click(main, R.id.snLoginAction);
        return launch(SNLoginActivity.class, waitForStarted(main, SNLoginActivity.class));
    }

    /**
     * Returns the first visible fragment in the manager's order, or null. A null fails instanceof,
     * so callers keep waiting.
     */
    private static Fragment shown(SNLoginActivity device) {
        for (Fragment fragment : device.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** Windows 1..n show these titles (device name, or name and channel), each with a picture from the camera. */
    private static boolean playing(Activity device, String... titles) {
        // n counts from 1 to match the frame_screenN ids, so the title for window n is titles[n -
        // 1].
        for (int n = 1; n <= titles.length; n++) {
            View window = titles.length == 1 ? ((ViewGroup) device.findViewById(R.id.screen_frame)).getChildAt(0)
                    : device.findViewById(device.getResources().getIdentifier("frame_screen" + n, "id", device.getPackageName()));
            // It returns false rather than failing, so that until can try again on the next round.
            if (window == null || !titles[n - 1].equals(text(window, R.id.video_item_title))) {
                return false;
            }
            ViewGroup video = (ViewGroup) window.findViewById(R.id.video_layout1);
            // The window counts as playing only when a GLPlayView is the first child of its video
            // layout and picture returns something for it.
            if (video.getChildCount() == 0 || !(video.getChildAt(0) instanceof GLPlayView)
                    || picture((GLPlayView) video.getChildAt(0)) == null) {
                return false;
            }
        }
        return true;
    }

    private static String offered(PopupWindow history) {
        ListView list = (ListView) history.getContentView().findViewById(R.id.locale_record);
        StringBuilder serials = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a fresh adapter view; its text is joined with ", " and no separator
            // comes before the first one.
            serials.append(i == 0 ? "" : ", ").append(text(list.getAdapter().getView(i, null, list), R.id.str));
        }
        return serials.toString();
    }
}
