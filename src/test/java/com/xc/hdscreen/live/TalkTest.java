/*
 * Drives the talk button of the panoramic view through the live screen helpers. It checks both the
 * popup shown while the button is held and the JSON commands recorded for the panorama device. The
 * first test starts a camera playing, then presses and releases the button. The second presses it
 * with nothing playing and expects no command and no popup.
 */
package com.xc.hdscreen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.dialog.TalkPopupWindow;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** V9 push-to-talk: the talk button of the panoramic view, held while speaking. */
public class TalkTest extends AppTestBase {

    /**
     * Device id given at sign-in, then used to read back the requests sent to that device.
     */
    static final String PANORAMA = "1000500000004";

    /** The panoramic view from the side menu. */
    private static Fragment panoramicView(LiveScreen live) {
        // Opening the view is a side-menu click; the 500 ms settle lets the fragment take over the
        // content before it is fetched.
        live.main.findViewById(R.id.vr).performClick();
        live.settle(500);
        return live.main.getContentFragment();
    }

    @Test
    public void holdingTalkSpeaksToThePlayingCameraUntilReleased() throws Exception {
        LiveScreen.signIn("live-talk@example.com", PANORAMA);
        LiveScreen live = LiveScreen.start();
        Fragment vr = panoramicView(live);
        vr.getView().findViewById(R.id.playDevice).performClick();
        LiveScreen.pickIn(live.main, true);
        TextView name = vr.getView().findViewById(R.id.vrdeviceName);
        // Playback counts as started once the device name is shown and the progress view is gone,
        // so the press below is made against a playing camera.
        live.settleUntil("the panorama", () -> "Hall panorama".equals(name.getText().toString())
                && vr.getView().findViewById(R.id.vrprogress).getVisibility() == View.GONE);

        View talk = vr.getView().findViewById(R.id.talk_vr);
        LiveScreen.touch(talk, MotionEvent.ACTION_DOWN);
        live.settle(1500);
        // The popup is fetched only after the 1500 ms settle, so it must be the one opened by the
        // press.
        PopupWindow speaking = latestPopup();
        assertTrue(speaking instanceof TalkPopupWindow && speaking.isShowing());
        assertEquals(live.main.getString(R.string.talk_tip_tx),
                ((TextView) speaking.getContentView().findViewById(R.id.talk_tip)).getText().toString());
        // Only the newest request is checked, so earlier playback commands to the device don't
        // matter; the start command must carry a sample rate of 8000.
        List<JSONObject> got = NativeMediaPlayer.requestsTo(PANORAMA);
        assertEquals("cmd_start_voice_talk", got.get(got.size() - 1).getString("cmd"));
        assertEquals(8000, got.get(got.size() - 1).getInt("samplerate"));

        // Releasing the button must both hide that same popup and send the stop command.
        LiveScreen.touch(talk, MotionEvent.ACTION_UP);
        live.settle(500);
        assertFalse(speaking.isShowing());
        got = NativeMediaPlayer.requestsTo(PANORAMA);
        assertEquals("cmd_stop_voice_talk", got.get(got.size() - 1).getString("cmd"));
    }

    @Test
    public void talkWithoutAPlayingCameraSaysNothing() throws Exception {
        LiveScreen.signIn("live-notalk@example.com", PANORAMA);
        LiveScreen live = LiveScreen.start();
        View talk = panoramicView(live).getView().findViewById(R.id.talk_vr);
        LiveScreen.touch(talk, MotionEvent.ACTION_DOWN);
        live.settle(500);
        LiveScreen.touch(talk, MotionEvent.ACTION_UP);
        live.settle(500);
        // With no camera playing, neither the press nor the release may send any request or open
        // any popup.
        assertTrue(NativeMediaPlayer.requestsTo(PANORAMA).isEmpty());
        assertNull(latestPopup());
    }
}
