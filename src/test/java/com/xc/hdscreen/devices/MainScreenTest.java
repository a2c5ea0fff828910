/*
 * Exercises the main screen in four tests: switching sections from the side menu, leaving by a
 * second Back, asking for the storage permission when the screen resumes, and loading the
 * statistics page's web view. Each test launches its own MainActivity and checks which content
 * fragment is shown, which colours the menu entries carry and which toast appeared last. Two
 * helpers support them: one reads a menu entry's solid background colour, and one runs the
 * drawer's slide to its end before asking whether the menu is open. DevicesBase then waits half a
 * second after each test for late server replies.
 */
package com.xc.hdscreen.devices;

import static com.xc.hdscreen.devices.DeviceSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.DeviceManagerDemoActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.fragment.DeviceManagerFragment;
import com.xc.hdscreen.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.ui.fragment.StatisticsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** D1-D3 and D23: the main screen's side menu, leaving by Back, the storage permission, the statistics page. */
public class MainScreenTest extends DevicesBase {

    /**
     * The cast assumes the entry's background is a plain ColorDrawable; any other drawable makes
     * the test fail with a ClassCastException.
     */
    private static int background(MainActivity main, int id) {
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    /** Whether the side menu is open, once its slide has run its course. */
    private static boolean menuOpen(MainActivity main) {
        // Drawer state is read only after its animation is driven to the end, because isDrawerOpen
        // would otherwise report a slide still in progress.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
        // 50 steps of 20 ms give one second of main-looper time, and computeScroll is called by
        // hand at each step to move the drawer's scroller along.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    /**
     * The first section (live video) is highlighted at launch; each later choice moves the
     * highlight, and in landscape the menu button shows a toast instead of opening the menu.
     */
    @Test
    public void sideMenuSwitchesSections() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        assertTrue(main.getContentFragment() instanceof PrewVideoFragment);
        int chosen = main.getResources().getColor(R.color.choose_true);
        assertEquals(chosen, background(main, R.id.prew_video));

        click(main, R.id.dev_manager);
        assertTrue(main.getContentFragment() instanceof DeviceManagerFragment);
        assertEquals(chosen, background(main, R.id.dev_manager));
        assertEquals(main.getResources().getColor(R.color.choose_false), background(main, R.id.prew_video));
        // Opening the device manager section also starts DeviceManagerDemoActivity, and a non-null
        // intent shows that the start happened.
        assertNotNull(waitForStarted(main, DeviceManagerDemoActivity.class));
        shown(main, R.id.title_left_img).performClick();
        assertTrue(menuOpen(main));
        // Picking a section while the menu is open switches the fragment and closes the menu,
        // which the check after the slide confirms.
        click(main, R.id.playback);
        assertTrue(main.getContentFragment() instanceof PlaybackFragment);
        assertFalse(menuOpen(main));

        click(main, R.id.dev_manager);
        // Changing the qualifiers to landscape after the device manager is shown makes the menu
        // button answer with the switch_portrait toast and leave the menu closed.
        RuntimeEnvironment.setQualifiers("+land");
        shown(main, R.id.title_left_img).performClick();
        assertEquals(main.getString(R.string.switch_portrait), ShadowToast.getTextOfLatestToast());
        assertFalse(menuOpen(main));
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        // The first Back only shows the twopress toast and keeps the activity; the second Back
        // right after it finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.twopress), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedForOnResume() throws Exception {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With no grant and no rationale flag, resuming asks for WRITE_EXTERNAL_STORAGE with
        // request code 1.
        MainActivity asked = launch(MainActivity.class, new Intent());
        assertEquals(1, shadowOf(asked).getLastRequestedPermission().requestCode);
        assertEquals(storage, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);

        // Once the rationale flag is set, the screen shows the authorized_failed toast and makes
        // no request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        MainActivity refused = launch(MainActivity.class, new Intent());
        assertEquals(refused.getString(R.string.authorized_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The toast record is cleared first, so the null check below proves that the granted case
        // shows no toast of its own.
        ShadowToast.reset();
        MainActivity granted = launch(MainActivity.class, new Intent());
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void statisticsPageLoadsTheStatisticsSite() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        // The statistics fragment is shown by its tag, and idling the main looper runs the pending
        // fragment transaction before it is checked.
        main.showFragment(MainActivity.DATA_FRAGMENT_TAG);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getContentFragment() instanceof StatisticsFragment);
        assertEquals(main.getString(R.string.data_sol), ((TextView) shown(main, R.id.title_text)).getText().toString());
        final WebView web = (WebView) shown(main, R.id.web);
        // The URL may be loaded after the fragment is shown, so the test polls until the shadow
        // records one.
        waitFor("the page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        // The URL itself is the failure message; the prefix requires a token query parameter on
        // the statistics site.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://highfive.extremevision.com.cn/?token="));
        shown(main, R.id.title_left_img).performClick();
        assertTrue(menuOpen(main));
    }
}
