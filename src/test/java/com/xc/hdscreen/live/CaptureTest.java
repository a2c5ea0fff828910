package com.xc.hdscreen.live;

import static com.xc.hdscreen.live.LiveScreen.FRONT_DOOR;
import static com.xc.hdscreen.live.LiveScreen.RECORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** V6 snapshot and V7 local recording of the selected window, with their files and album rows. */
public class CaptureTest extends AppTestBase {

    /** The app's folder on the external storage (a new one for each test). */
    private static File p2p(String dir) {
        return new File(Environment.getExternalStorageDirectory(), "p2p/" + dir);
    }

    /** The album row (DAO table "image") of a file base name, or null. */
    private static ImageInfo albumRow(String name) {
        for (ImageInfo row : new DAO(RuntimeEnvironment.getApplication()).selectAllImage()) {
            if (row.getTime().equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static String[] files(String dir, final String prefix) {
        String[] names = p2p(dir).list();
        java.util.List<String> found = new java.util.ArrayList<String>();
        for (String name : names == null ? new String[0] : names) {
            if (name.startsWith(prefix)) {
                found.add(name);
            }
        }
        return found.toArray(new String[0]);
    }

    @Test
    public void snapshotOfTheSelectedWindowIsSavedToTheAlbum() throws Exception {
        LiveScreen live = LiveScreen.playing("live-snapshot@example.com");
        live.select(2);
        live.click(R.id.screen_prew);
        live.settleUntil("the snapshot", new Callable<Boolean>() {
            public Boolean call() {
                return files("image", "img_").length == 1;
            }
        });
        String name = files("image", "img_")[0].replace(".jpeg", "");
        live.settleUntil("its album row", () -> albumRow(name) != null);
        ImageInfo row = albumRow(name);
        assertEquals(RECORDER, row.getdId());
        assertEquals("Recorder", row.getdName());
        assertEquals("img", row.getTag());
        assertEquals(live.main.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotAndRecordingNeedAPlayingWindow() throws Exception {
        LiveScreen.signIn("live-nosnapshot@example.com", FRONT_DOOR);
        LiveScreen live = LiveScreen.start();
        live.click(R.id.screen_prew);
        live.click(R.id.video_prew);
        live.settle(1000);
        assertEquals(0, files("image", "").length);
        assertEquals(R.drawable.icon_index_video3x, live.icon(R.id.video_prew));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingGivesAnMp4AndAThumbnailInTheAlbum() throws Exception {
        LiveScreen live = LiveScreen.playing("live-record@example.com");
        live.click(R.id.video_prew);
        assertEquals(live.main.getString(R.string.beginRecord), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_video_hov3x, live.icon(R.id.video_prew));
        live.settleUntil("the thumbnail", () -> files("image", "thum_").length == 1);
        final String name = files("image", "thum_")[0].replace(".jpeg", "");
        live.settle(2500);
        live.click(R.id.video_prew);
        assertEquals(R.drawable.icon_index_video3x, live.icon(R.id.video_prew));
        live.settleUntil("the mp4", () -> new File(p2p("video"), name + ".mp4").length() > 0);
        ImageInfo row = albumRow(name);
        assertEquals("thum", row.getTag());
        assertEquals(FRONT_DOOR, row.getdId());
        assertEquals("Front door", row.getdName());
    }

    @Test
    public void failedConversionRemovesTheThumbnailAndItsAlbumRow() throws Exception {
        // The folder for the raw stream cannot be made: a plain file has its name.
        assertTrue(p2p("").mkdirs());
        assertTrue(p2p("h264").createNewFile());
        LiveScreen live = LiveScreen.playing("live-recordfail@example.com");
        live.click(R.id.video_prew);
        live.settleUntil("the thumbnail", () -> files("image", "thum_").length == 1);
        final String name = files("image", "thum_")[0].replace(".jpeg", "");
        live.settleUntil("its album row", () -> albumRow(name) != null);
        live.settle(1500);
        live.click(R.id.video_prew);
        live.settleUntil("the thumbnail removed", () -> files("image", "thum_").length == 0);
        live.settleUntil("its album row removed", () -> albumRow(name) == null);
        assertFalse(new File(p2p("video"), name + ".mp4").exists());
    }
}
