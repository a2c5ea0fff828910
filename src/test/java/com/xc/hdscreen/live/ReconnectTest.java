package com.xc.hdscreen.live;

import static com.xc.hdscreen.live.LiveScreen.FRONT_DOOR;
import static com.xc.hdscreen.live.LiveScreen.RECORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** V10 close and reconnect, automatic reconnect; V11 the device login after wrong device credentials; device deletion. */
public class ReconnectTest extends AppTestBase {

    @Test
    public void closeAndReconnectTheSelectedWindowThenAllWindows() throws Exception {
        LiveScreen live = LiveScreen.playing("live-close@example.com");
        live.select(2);
        live.click(R.id.close_prew);
        assertTrue(live.empty(2));
        assertTrue(live.playing(1) && live.playing(3));
        assertEquals(live.main.getString(R.string.single_reconnection), live.text(R.id.close_prew));
        live.click(R.id.close_prew);
        live.settleUntilPlaying(2);

        live.click(R.id.close_all_prew);
        assertTrue(live.empty(1) && live.empty(2) && live.empty(3) && live.empty(4));
        assertEquals(live.main.getString(R.string.reconnection), live.text(R.id.close_all_prew));
        live.click(R.id.close_all_prew);
        live.settleUntilPlaying(1, 2, 3, 4);
        assertEquals(live.main.getString(R.string.close_all), live.text(R.id.close_all_prew));
    }

    @Test
    public void secondCloseClickWithinASecondIsIgnored() throws Exception {
        LiveScreen live = LiveScreen.playing("live-doubleclose@example.com");
        live.fragment.getView().findViewById(R.id.close_prew).performClick();
        live.fragment.getView().findViewById(R.id.close_prew).performClick();
        live.settle(1500);
        assertTrue(live.empty(1));
        assertEquals(live.main.getString(R.string.single_reconnection), live.text(R.id.close_prew));
    }

    @Test
    public void windowReconnectsByItselfWhenTheLinkToItsCameraDrops() throws Exception {
        final LiveScreen live = LiveScreen.playing("live-linklost@example.com");
        final View before = live.video(1);
        NativeMediaPlayer.linkLost(FRONT_DOOR);
        live.settleUntil("a new player in window 1", () -> live.video(1) != before && live.playing(1));
        assertEquals("Front door", live.title(1));
        assertTrue(live.playing(2));
    }

    @Test
    public void wrongDeviceLoginAsksForTheDevicesOwnLoginAndUsesIt() throws Exception {
        LiveScreen live = LiveScreen.playing("live-devicelogin@example.com");
        live.quit();
        // Since the layout was saved, the recorder's password was changed (on the recorder).
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences(
                "playerlistsavekey1" + StringCache.getInstance().queryCache("user_name", ""), 0);
        saved.edit().putString("playerlistsavekey", saved.getString("playerlistsavekey", "").replace("nvr12345", "old-pass")).commit();

        live = LiveScreen.start();
        live.settleUntil("the device login", () -> ShadowDialog.getLatestDialog() instanceof ChangedDeviceAccoutInfoDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.complete).performClick();
        assertEquals(live.main.getString(R.string.account_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.changed_account_user)).setText("admin");
        ((EditText) login.findViewById(R.id.changed_account_pwd)).setText("nvr12345");
        login.findViewById(R.id.complete).performClick();
        final String done = live.main.getString(R.string.action_success);
        live.settleUntil("the saved login", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.getString("playerlistsavekey", "").contains("nvr12345"));
        assertFalse(saved.getString("playerlistsavekey", "").contains("old-pass"));
        live.click(R.id.close_all_prew);
        live.settleUntilPlaying(1, 2, 3, 4);
        assertEquals("Recorder,CH1", live.title(2));
    }

    @Test
    public void deletedDeviceLeavesItsWindowsAndTheSavedLayout() throws Exception {
        LiveScreen live = LiveScreen.playing("live-delete@example.com");
        assertEquals(200, resultOf(awaitBroadcast("com.longse.freeip.deldevice",
                () -> DeviceControllerManager.getInstance().breakDeviceAction(RECORDER))));
        live.settle(1000);
        assertTrue(live.playing(1));
        assertTrue(live.empty(2) && live.empty(3) && live.empty(4));
        live.quit();

        live = LiveScreen.start();
        live.settleUntilPlaying(1);
        assertEquals("Front door", live.title(1));
        live.settle(1000);
        assertTrue(live.empty(2));
        assertEquals("1/1", live.text(R.id.page));
    }
}
