/*
 * Tests live view of devices found on the LAN. openFound turns the native player's list of local
 * devices from JSON into LocalDevice objects, hands them to the search results screen as the
 * "searchs" list, taps the row showing the wanted device id, fills in the login popup and returns
 * the intent the results screen starts. The tests launch the plain player for a four-channel
 * recorder and for a wrong password, and the panoramic VR player to check its view modes, pausing
 * and closing.
 */
package com.xc.hdscreen.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.LocalePlayerActivity;
import com.xc.hdscreen.ui.activity.SearchResultActivity;
import com.xc.hdscreen.ui.activity.VRPlayerActivity;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** V14 / V15: live view of a camera found on the LAN, plain and panoramic. */
public class LanPlayerTest extends VideoTestBase {

    /**
     * The list of cameras the LAN search found, as the search screen hands it on: taps the camera,
     * types its login into the popup and confirms. Returns the player screen's intent.
     */
    private Intent openFound(String deviceId, String user, String password, Class<?> player) throws Exception {
        // The native call answers with JSON holding a "devices" array; each entry is parsed by
        // LocalDevice.parse.
        JSONArray found = new JSONObject(NativeMediaPlayer.JniGetLocalDevices()).getJSONArray("devices");
        ArrayList<LocalDevice> searchs = new ArrayList<LocalDevice>();
        for (int i = 0; i < found.length(); i++) {
            searchs.add(LocalDevice.parse(found.getJSONObject(i)));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("searchs", searchs);
        SearchResultActivity results = launch(SearchResultActivity.class, new Intent().putExtras(bundle));
        ListView list = (ListView) results.findViewById(R.id.searchList);
        // Measuring and laying out the list at 1080 by 1920 makes it create its row views; unlaid,
        // it has no children to search, and only rows that fit that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            // Rows without a localId text are skipped before get(0) is read.
            if (!texts(list.getChildAt(i), R.id.localId).isEmpty() && texts(list.getChildAt(i), R.id.localId).get(0).equals(deviceId)) {
                row = list.getChildAt(i);
            }
        }
        int position = list.getPositionForView(row);
        // performItemClick runs the list's item listener, which opens the login popup.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // latestPopup is expected to be that login popup.
        PopupWindow login = latestPopup();
        assertTrue(login.isShowing());
        ((EditText) login.getContentView().findViewById(R.id.account)).setText(user);
        ((EditText) login.getContentView().findViewById(R.id.password)).setText(password);
        login.getContentView().findViewById(R.id.complete).performClick();
        // Confirming the login makes the results screen start the player class given.
        return waitForStarted(results, player);
    }

    @Test
    public void recorderOnTheLanShowsAllItsChannels() throws Exception {
        final LocalePlayerActivity player = launch(LocalePlayerActivity.class,
                openFound(RECORDER, "admin", "nvr12345", LocalePlayerActivity.class));
        // Waits until all four channel windows show a picture.
        await("four channels playing", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return windowsWithPicture(player.findViewById(R.id.screen_frame)) == 4;
            }
        });
        // The windows are titled with the device name and channel, in channel order.
        assertEquals(Arrays.asList("Recorder,CH1", "Recorder,CH2", "Recorder,CH3", "Recorder,CH4"),
                texts(player.findViewById(R.id.screen_frame), R.id.video_item_title));
    }

    @Test
    public void wrongLanLoginClosesTheScreen() throws Exception {
        final LocalePlayerActivity player = launch(LocalePlayerActivity.class,
                openFound(CAMERA, "admin", "wrong", LocalePlayerActivity.class));
        await("the screen to close", new Callable<Boolean>() {
            public Boolean call() {
                // A wrong password makes the player close itself after showing the username_error
                // toast.
                return player.isFinishing();
            }
        });
        assertEquals(player.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
    }

    private static boolean showsPanorama(VRPlayerActivity player) {
        ViewGroup surface = (ViewGroup) player.findViewById(R.id.surfaceParent);
        // The panorama counts as shown while the last child of surfaceParent is a GLFrameSurface.
        return surface.getChildCount() > 0 && surface.getChildAt(surface.getChildCount() - 1) instanceof GLFrameSurface;
    }

    @Test
    public void panoramaOnTheLanPlaysAndSwitchesViewModes() throws Exception {
        // Built through an ActivityController instead of launch so the test can pause and resume
        // it, and put in launched by hand.
        ActivityController<VRPlayerActivity> controller = Robolectric.buildActivity(VRPlayerActivity.class,
                openFound(PANORAMA, "admin", "fish123", VRPlayerActivity.class)).setup();
        launched.add(controller.get());
        final VRPlayerActivity player = controller.get();
        await("the panorama picture", new Callable<Boolean>() {
            public Boolean call() {
                return showsPanorama(player);
            }
        });
        assertEquals(View.GONE, player.findViewById(R.id.vrprogress).getVisibility());
        click(player, R.id.thang5);
        // thang5 sets the renderer's static displayMode to 4.
        assertEquals(4, GLFrameRenderer.displayMode);
        click(player, R.id.thang1);
        // thang1 sets the renderer's static eyeMode to 3.
        assertEquals(3, GLFrameRenderer.eyeMode);
        // The turning of the round view stops in a fixed view.
        ViewGroup surface = (ViewGroup) player.findViewById(R.id.surfaceParent);
        GLFrameSurface panorama = (GLFrameSurface) surface.getChildAt(surface.getChildCount() - 1);
        click(player, R.id.thang4);
        // thang4 sets the surface turning.
        assertTrue(panorama.isRun);
        click(player, R.id.thang6);
        // thang6 stops the turning.
        assertTrue(!panorama.isRun);

        // Paused, the screen stops the stream and offers to play it again.
        controller.pause().resume();
        assertTrue(!showsPanorama(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playDevice).getVisibility());

        // Once closed, a snapshot is refused.
        click(player, R.id.close_vr);
        assertTrue(!showsPanorama(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playDevice).getVisibility());
        // Cleared so a later null proves the snapshot button showed no toast.
        ShadowToast.reset();
        click(player, R.id.screen_vr);
        // Gives a snapshot two and a half seconds in which a toast could appear.
        pass(2500);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
