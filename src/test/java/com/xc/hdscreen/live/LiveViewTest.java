package com.xc.hdscreen.live;

import static com.xc.hdscreen.live.LiveScreen.FRONT_DOOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;

import org.junit.Test;

/** V1: live view of cloud cameras in windows; the last layout comes back at the next start. */
public class LiveViewTest extends AppTestBase {

    @Test
    public void chosenCamerasPlayInWindowsAndComeBackAtNextStart() throws Exception {
        LiveScreen live = LiveScreen.playing("live-view@example.com");
        assertEquals("Front door", live.title(1));
        assertEquals("Recorder,CH1", live.title(2));
        assertEquals("Recorder,CH3", live.title(4));
        assertEquals("1/2", live.text(R.id.page));
        live.quit();

        LiveScreen again = LiveScreen.start();
        again.settleUntilPlaying(1, 2, 3, 4);
        assertEquals("Front door", again.title(1));
        assertEquals("Recorder,CH2", again.title(3));
    }

    @Test
    public void splitsShowOneFourNineOrSixteenWindowsAndASwipeTurnsThePage() throws Exception {
        LiveScreen live = LiveScreen.playing("live-split@example.com");
        live.swipe(-600);
        assertEquals("2/2", live.text(R.id.page));
        live.settleUntilPlaying(1);
        assertEquals("Recorder,CH4", live.title(1));
        assertTrue(live.empty(2));

        live.click(R.id.nine_screen);
        assertEquals(9, live.screens.getScreenSize());
        live.settleUntilPlaying(1, 2, 3, 4, 5);
        assertEquals("Recorder,CH4", live.title(5));
        assertTrue(live.empty(6));
        assertEquals("1/1", live.text(R.id.page));

        live.click(R.id.one_screen);
        assertEquals(1, live.screens.getScreenSize());
        live.settleUntilPlaying(1);
        assertEquals("Front door", live.title(1));
        assertEquals("1/5", live.text(R.id.page));
        live.swipe(-600);
        live.settleUntilPlaying(1);
        assertEquals("Recorder,CH1", live.title(1));
        assertEquals("2/5", live.text(R.id.page));

        live.click(R.id.sixteen_screen);
        assertEquals(16, live.screens.getScreenSize());
        live.settleUntilPlaying(1, 2, 3, 4, 5);
        assertTrue(live.empty(16));
    }

    @Test
    public void swipeBackOnTheFirstPageStaysThere() throws Exception {
        LiveScreen live = LiveScreen.playing("live-firstpage@example.com");
        live.swipe(600);
        assertEquals("1/2", live.text(R.id.page));
        live.settleUntilPlaying(1, 2, 3, 4);
        assertEquals("Front door", live.title(1));
    }

    @Test
    public void pickerLeftWithoutChoiceStartsNothing() throws Exception {
        LiveScreen.signIn("live-none@example.com", FRONT_DOOR);
        LiveScreen live = LiveScreen.start();
        live.addNothing();
        assertTrue(live.empty(1));
        assertEquals("1/1", live.text(R.id.page));
    }
}
