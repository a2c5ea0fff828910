/*
 * Checks the toolbar actions of the live view against the selected window: stream quality, the PTZ
 * pad, pinch zoom with drag panning, and listening. Most tests start from LiveScreen.playing. The
 * last one signs in and starts without playing anything. Results are read from the video views,
 * the player config and the JSON requests that NativeMediaPlayer returns per device.
 */
package com.xc.hdscreen.live;

import static com.xc.hdscreen.live.LiveScreen.FRONT_DOOR;
import static com.xc.hdscreen.live.LiveScreen.RECORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** V3 stream switch, V4 PTZ, V5 digital zoom and pan, V8 listen, on the selected window of the live view. */
public class WindowActionsTest extends AppTestBase {

    @Test
    public void streamChoiceSwitchesTheSelectedWindowToHd() throws Exception {
        final LiveScreen live = LiveScreen.playing("live-stream@example.com");
        // Window 1 starts with a 320-wide picture; choosing HD from the popup must bring it to
        // 1280 and relabel the stream button with hd_text.
        assertEquals(320, picture((GLPlayView) live.video(1)).getWidth());
        live.click(R.id.flunt);
        PopupWindow choice = latestPopup();
        assertTrue(choice.isShowing());
        choice.getContentView().findViewById(R.id.hd_resolution).performClick();
        live.settleUntil("the HD picture", new Callable<Boolean>() {
            public Boolean call() {
                return picture((GLPlayView) live.video(1)).getWidth() == 1280;
            }
        });
        assertEquals(live.main.getString(R.string.hd_text), live.text(R.id.flunt));
    }

    @Test
    public void recorderWindowOffersNoStreamChoiceInTheFourSplit() throws Exception {
        LiveScreen live = LiveScreen.playing("live-nostream@example.com");
        // Window 2 holds the recorder in this layout, and for it the stream button opens no popup
        // at all.
        live.select(2);
        live.click(R.id.flunt);
        assertNull(latestPopup());
    }

    @Test
    public void ptzPadOfTheSingleWindowSendsItsCommandsToTheCamera() throws Exception {
        LiveScreen live = LiveScreen.playing("live-ptz@example.com");
        // The pad only works in the single-window layout, so the test switches to it and waits for
        // window 1 to play again before opening the pad.
        live.click(R.id.one_screen);
        live.settleUntilPlaying(1);
        live.click(R.id.ptz_prew);
        View pad = live.window(1).findViewById(R.id.ptz_layout);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // A press and a release on the pad key must give exactly two requests to the front door:
        // ptz_cmd 0x01 from the press, then 0x02 from the release, in that order.
        LiveScreen.touch(pad.findViewById(R.id.turnTop), MotionEvent.ACTION_DOWN);
        LiveScreen.touch(pad.findViewById(R.id.turnTop), MotionEvent.ACTION_UP);
        live.settle(500);
        List<JSONObject> got = NativeMediaPlayer.requestsTo(FRONT_DOOR);
        assertEquals(2, got.size());
        assertEquals("cmd_ptz_control", got.get(0).getString("cmd"));
        assertEquals(0x01, got.get(0).getInt("ptz_cmd"));
        assertEquals(0x02, got.get(1).getInt("ptz_cmd"));
    }

    @Test
    public void ptzPadAndPinchZoomAreOnlyForTheSingleWindow() throws Exception {
        LiveScreen live = LiveScreen.playing("live-noptz@example.com");
        // Without switching to one window, the PTZ button leaves the pad hidden and a pinch leaves
        // the player width unchanged.
        live.click(R.id.ptz_prew);
        assertEquals(View.GONE, live.window(1).findViewById(R.id.ptz_layout).getVisibility());
        int width = live.screens.getPlayerConfig().getWidth();
        live.pinchOut();
        assertEquals(width, live.screens.getPlayerConfig().getWidth());
    }

    @Test
    public void pinchZoomsTheSingleWindowAndADragPansInsteadOfTurningThePage() throws Exception {
        LiveScreen live = LiveScreen.playing("live-zoom@example.com");
        live.click(R.id.one_screen);
        live.settleUntilPlaying(1);
        // The width is read before the pinch; zooming shows up as a wider player config.
        int width = live.video(1).getWidth();
        live.pinchOut();
        assertTrue(live.screens.getPlayerConfig().getWidth() > width);
        String page = live.text(R.id.page);
        int x = LiveScreen.viewport(1)[0];
        // Once zoomed, a 400 px left drag must keep the page label and the window title and only
        // move the viewport's left edge further left. That is, it pans instead of turning the
        // page.
        live.swipe(-400);
        assertEquals(page, live.text(R.id.page));
        assertEquals("Front door", live.title(1));
        assertTrue(LiveScreen.viewport(1)[0] < x);
    }

    @Test
    public void listenPlaysTheSoundOfOneWindowAtATime() throws Exception {
        LiveScreen live = LiveScreen.playing("live-listen@example.com");
        // The first click turns on listening for window 1 and shows the mute3x icon.
        live.click(R.id.mute_prew);
        assertEquals(R.drawable.icon_index_mute3x, live.icon(R.id.mute_prew));
        live.select(2);
        live.click(R.id.mute_prew);
        live.settle(500);
        // Moving listening to window 2 must stop the front door's audio (its last request, after
        // its first play request) and start the recorder's on channel 0. The icon stays on because
        // listening moved rather than stopped.
        List<JSONObject> door = NativeMediaPlayer.requestsTo(FRONT_DOOR);
        assertEquals("cmd_play_live_audio", door.get(0).getString("cmd"));
        assertEquals("cmd_stop_live_audio", door.get(door.size() - 1).getString("cmd"));
        List<JSONObject> recorder = NativeMediaPlayer.requestsTo(RECORDER);
        assertEquals("cmd_play_live_audio", recorder.get(recorder.size() - 1).getString("cmd"));
        assertEquals(0, recorder.get(recorder.size() - 1).getInt("channel_id"));
        assertEquals(R.drawable.icon_index_mute3x, live.icon(R.id.mute_prew));
    }

    @Test
    public void listenOnAnEmptyWindowDoesNothing() throws Exception {
        LiveScreen.signIn("live-nolisten@example.com", FRONT_DOOR);
        LiveScreen live = LiveScreen.start();
        // Window 1 has a camera but nothing plays, so the click keeps the btn_mute3x icon, sends
        // nothing and starts no playback.
        live.click(R.id.mute_prew);
        assertEquals(R.drawable.btn_mute3x, live.icon(R.id.mute_prew));
        assertTrue(NativeMediaPlayer.requestsTo(FRONT_DOOR).isEmpty());
        assertFalse(live.playing(1));
    }
}
