package com.xc.hdscreen.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** V13: live view of a cloud panoramic camera and its view modes. */
public class PanoramicTest extends VideoTestBase {

    private MainActivity main;

    private View vrScreen() {
        return main.getContentFragment().getView();
    }

    private int shownIcon(int id) {
        return shadowOf(((ImageView) vrScreen().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean showsPicture() {
        ViewGroup surface = (ViewGroup) vrScreen().findViewById(R.id.surfaceParent);
        return surface.getChildCount() > 0 && surface.getChildAt(surface.getChildCount() - 1) instanceof GLFrameSurface;
    }

    /** Taps the play button and picks the panoramic camera. */
    private void playPanorama() throws Exception {
        vrScreen().findViewById(R.id.playDevice).performClick();
        pick(main, "My devices", "Hall panorama");
        await("the panorama picture", new Callable<Boolean>() {
            public Boolean call() {
                return showsPicture();
            }
        });
    }

    @Test
    public void panoramaPlaysAndSwitchesViewModes() throws Exception {
        signInWith("panorama", PANORAMA, RECORDER);
        main = startApp();
        // The panoramic screen, the live view (which takes the camera's replies for its windows)
        // and the panoramic screen again: its start must get the replies back.
        click(main, R.id.vr);
        click(main, R.id.prew_video);
        pass(1500);
        click(main, R.id.vr);
        playPanorama();
        assertEquals("Hall panorama", ((TextView) vrScreen().findViewById(R.id.vrdeviceName)).getText().toString());
        assertEquals(View.GONE, vrScreen().findViewById(R.id.vrprogress).getVisibility());
        assertEquals(View.GONE, vrScreen().findViewById(R.id.playDevice).getVisibility());

        click(main, R.id.thang3);
        assertEquals(3, GLFrameRenderer.displayMode);
        assertEquals(0, GLFrameRenderer.eyeMode);
        assertEquals(R.drawable.icon_3_hov3x, shownIcon(R.id.thang3));
        assertEquals(R.drawable.icon_23x, shownIcon(R.id.thang2));

        click(main, R.id.thang4);
        assertEquals(0, GLFrameRenderer.displayMode);
        assertEquals(2, GLFrameRenderer.eyeMode);
        assertEquals(View.VISIBLE, vrScreen().findViewById(R.id.carousel_vr).getVisibility());

        click(main, R.id.status2);
        assertEquals(6, GLFrameRenderer.displayMode);
        assertEquals(R.drawable.icon_7_hov3x, shownIcon(R.id.shang1));
        click(main, R.id.shang2);
        assertEquals(7, GLFrameRenderer.displayMode);
        click(main, R.id.status1);
        assertEquals(0, GLFrameRenderer.displayMode);
        assertEquals(R.drawable.icon_2_hov3x, shownIcon(R.id.thang2));

        click(main, R.id.close_vr);
        assertEquals(View.VISIBLE, vrScreen().findViewById(R.id.playDevice).getVisibility());
        assertTrue(!showsPicture());
    }

    @Test
    public void viewModeBeforePlayingChangesNothing() throws Exception {
        signInWith("panorama-idle", PANORAMA);
        main = startApp();
        click(main, R.id.vr);
        click(main, R.id.thang5);
        assertEquals(0, GLFrameRenderer.displayMode);
        assertEquals(R.drawable.icon_53x, shownIcon(R.id.thang5));
        assertEquals(R.drawable.icon_2_hov3x, shownIcon(R.id.thang2));
        assertTrue(vrScreen().findViewById(R.id.playDevice).getVisibility() == View.VISIBLE);
    }
}
