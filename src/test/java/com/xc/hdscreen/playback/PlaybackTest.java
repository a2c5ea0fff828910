package com.xc.hdscreen.playback;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.view.ScalePanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** V12: remote playback of a device's recordings on the playback screen and its timeline. */
public class PlaybackTest extends VideoTestBase {

    private static final long HOUR = 3600000L;
    private static final long HALF_HOUR = HOUR / 2;

    private MainActivity main;
    private View screen;
    private ScalePanel timeline;

    /** Opens the playback screen from the menu and plays channel 2 of the recorder in the first window. */
    private void playRecorderChannel2(String account) throws Exception {
        signInWith(account, RECORDER, CAMERA);
        main = startApp();
        click(main, R.id.playback);
        screen = main.getContentFragment().getView();
        timeline = (ScalePanel) screen.findViewById(R.id.scalePanel);
        screen.findViewById(R.id.back_screen_layout).findViewById(R.id.add_video_img).performClick();
        pick(main, "My devices", "Recorder", "CH2");
    }

    private List<TVideoFile> segments() throws Exception {
        return field(timeline, "timeData");
    }

    private long playTime() throws Exception {
        return (Long) field(timeline, "centerTime");
    }

    private static long midnight(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Waits until the timeline's play time lies in [from, to). */
    private void awaitPlayTime(final long from, final long to) throws Exception {
        await("play time in [" + from + ", " + to + ")", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return playTime() >= from && playTime() < to;
            }
        });
    }

    /** Drags the timeline so that the given time is under its centre line. */
    private void seek(long time) throws Exception {
        float pxPerMinute = (Float) field(timeline, "pxPerMinute");
        drag(timeline, (playTime() - time) / 60000f * pxPerMinute);
    }

    /** Picks the day in the title's date picker. */
    private void chooseDay(int daysBack) {
        screen.findViewById(R.id.title_right_img).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void awaitSegments(final int count) throws Exception {
        await(count + " segments on the timeline", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return segments() != null && segments().size() == count;
            }
        });
    }

    /**
     * What the recorder keeps of a day (the camera stand-in's rule): the first half hour of every
     * hour of the clock, up to now; as {start, end} pairs.
     */
    private static List<long[]> recorded(int daysBack) {
        long from = midnight(daysBack);
        long to = midnight(daysBack - 1) - 1000;
        long now = System.currentTimeMillis();
        List<long[]> list = new ArrayList<long[]>();
        for (long t = from / HOUR * HOUR; t < to && t < now; t += HOUR) {
            long start = Math.max(t, from);
            long end = Math.min(Math.min(t + HALF_HOUR, to), now);
            if (start < end) {
                list.add(new long[] {start, end});
            }
        }
        return list;
    }

    /** The timeline shows these segments (to the second: the app's day search keeps the clock's milliseconds). */
    private void assertShows(List<long[]> expected) throws Exception {
        assertEquals(expected.size(), segments().size());
        for (int k = 0; k < expected.size(); k++) {
            assertEquals(expected.get(k)[0] / 1000, segments().get(k).startTime.getTimeInMillis() / 1000);
        }
    }

    @Test
    public void playsTodaysRecordingsFromTheFirstAndSeeks() throws Exception {
        playRecorderChannel2("today");
        List<long[]> today = recorded(0);
        awaitSegments(today.size());
        assertShows(today);
        long first = today.get(0)[0];
        awaitPlayTime(first + 1000, first + 10000);
        assertEquals("Recorder,CH2", texts(screen.findViewById(R.id.back_screen_layout), R.id.video_item_title).get(0));

        long target = first + (today.get(0)[1] - first) / 2;
        seek(target);
        awaitPlayTime(target + 1000, target + 10000);
    }

    @Test
    public void dayWithoutRecordingsTellsSo() throws Exception {
        playRecorderChannel2("no-recording");
        long first = recorded(0).get(0)[0];
        awaitPlayTime(first + 1000, first + 10000);
        chooseDay(-1);
        await("no-record message", new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.recorderror).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void otherDayPlaysItsSegmentsOneAfterTheOther() throws Exception {
        playRecorderChannel2("yesterday");
        long first = recorded(0).get(0)[0];
        awaitPlayTime(first + 1000, first + 10000);
        chooseDay(1);
        List<long[]> day = recorded(1);
        awaitSegments(day.size());
        assertShows(day);
        awaitPlayTime(day.get(0)[0] + 1000, day.get(0)[0] + 10000);

        // At the end of a segment the next one plays.
        seek(day.get(0)[1] - 2000);
        awaitPlayTime(day.get(1)[0] + 1000, day.get(1)[0] + 10000);

        // A time between two segments plays from the start of the next one.
        seek(day.get(1)[1] + (day.get(2)[0] - day.get(1)[1]) / 2);
        awaitPlayTime(day.get(2)[0] + 1000, day.get(2)[0] + 10000);

        // A time before the first segment is refused: the timeline goes back to the play time.
        seek(day.get(0)[0] - 10 * 60000);
        awaitPlayTime(day.get(2)[0] + 1000, day.get(2)[0] + 20000);
    }
}
