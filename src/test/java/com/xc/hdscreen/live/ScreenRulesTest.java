package com.xc.hdscreen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView.ChooseScreenChangedListener;

import org.junit.Test;

/** The window and page arithmetic of the split view (FrameLayoutScreenView). */
public class ScreenRulesTest extends AppTestBase {

    @Test
    public void selectedWindowStaysShownWhenTheSplitChangesBothWays() throws Exception {
        LiveScreen live = LiveScreen.playing("live-keepwindow@example.com");
        live.select(3);
        live.click(R.id.one_screen);
        live.settleUntilPlaying(1);
        assertEquals("Recorder,CH2", live.title(1));
        assertEquals("3/5", live.text(R.id.page));

        live.window(1).findViewById(R.id.video_layout1).performClick();
        live.window(1).findViewById(R.id.video_layout1).performClick();
        live.settle(1000);
        assertEquals(4, live.screens.getScreenSize());
        assertEquals(2, live.screens.getmScreenPosition());
        live.settleUntilPlaying(1, 2, 3, 4);
        assertEquals("Recorder,CH2", live.title(3));
    }

    @Test
    public void closedWindowsOfPageTwoCanBeReconnected() throws Exception {
        final LiveScreen live = LiveScreen.playing("live-pagetwo@example.com");
        live.swipe(-600);
        live.settleUntilPlaying(1);
        final boolean[] canReconnect = new boolean[1];
        live.screens.setChooseScreenChangedListener(new ChooseScreenChangedListener() {
            public void chooseScreenChanged(int stream) {
                live.fragment.chooseScreenChanged(stream);
            }

            public void screenNumberChanged(int number) {
                live.fragment.screenNumberChanged(number);
            }

            public void page(int page, int maxPage) {
                live.fragment.page(page, maxPage);
            }

            public void reConnectStatus(boolean isWork) {
                canReconnect[0] = isWork;
                live.fragment.reConnectStatus(isWork);
            }

            public void action(Intent i) {
                live.fragment.action(i);
            }

            public void playFaild() {
                live.fragment.playFaild();
            }

            public void clickAddView(Intent intent, int results) {
                live.fragment.clickAddView(intent, results);
            }
        });
        live.click(R.id.close_all_prew);
        assertTrue(live.empty(1));
        assertTrue(canReconnect[0]);
        live.click(R.id.close_all_prew);
        live.settleUntilPlaying(1);
        assertEquals("Recorder,CH4", live.title(1));
    }
}
