package com.xc.hdscreen.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.DownLoadActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.utils.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** V20: the downloaded cloud recordings: play and delete. */
public class DownloadsTest extends VideoTestBase {

    /**
     * Set by openDownloads; grid() and tile() read through it.
     */
    private DownLoadActivity downloads;

    /** A cloud recording as a download leaves it: <device id>#<create time>.mp4, modified at "modified". */
    private static File downloaded(String deviceId, long createTime, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "p2p/cloudvideo");
        // Creates the folder, if absent, so the first file can be written.
        dir.mkdirs();
        File file = new File(dir, deviceId + "#" + createTime + ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        // 2048 zero bytes; the file's contents are never played here.
        out.write(new byte[2048]);
        out.close();
        // In downloadsPlayAndDelete the newer file is newer in both create time and modification
        // time, so the newest-first order checked there does not show which of the two the screen
        // sorts by.
        file.setLastModified(modified);
        return file;
    }

    /** The downloads screen, opened from the "Mine" screen. */
    private void openDownloads() throws Exception {
        MineActivity mine = launch(MineActivity.class, new Intent());
        click(mine, R.id.download);
        // The intent the Mine screen started for DownLoadActivity is used to launch it.
        downloads = launch(DownLoadActivity.class, waitForStarted(mine, DownLoadActivity.class));
    }

    private ListAdapter grid() {
        return ((GridView) downloads.findViewById(R.id.download_video_gv)).getAdapter();
    }

    private View tile(int i) {
        // A fresh tile from the adapter, usable without laying out the grid.
        return grid().getView(i, null, (GridView) downloads.findViewById(R.id.download_video_gv));
    }

    @Test
    public void downloadsPlayAndDelete() throws Exception {
        long now = System.currentTimeMillis();
        File older = downloaded(CAMERA, 1797400000L, now - 60000);
        File newer = downloaded(RECORDER, 1797500000L, now);
        openDownloads();
        assertEquals(2, grid().getCount());
        assertEquals(RECORDER, texts(tile(0), R.id.image_name).get(0));
        // The tile's time comes from the create time in the file name, formatted by
        // FileUtil.timedate.
        assertEquals(FileUtil.timedate("1797500000"), texts(tile(0), R.id.media_time).get(0));
        assertEquals(CAMERA, texts(tile(1), R.id.image_name).get(0));

        // A tap plays the file in the phone's video player.
        tile(1).findViewById(R.id.video_ll).performClick();
        // The tap starts no screen of the app but a VIEW intent for the file as video/mp4.
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(older), play.getData());
        assertEquals("video/mp4", play.getType());

        // Edit, choose the newer one (tinted), delete it.
        downloads.findViewById(R.id.title_right_text).performClick();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.download_bottom).getVisibility());
        tile(0).findViewById(R.id.video_ll).performClick();
        ImageView chosen = (ImageView) tile(0).findViewById(R.id.grid_image);
        // A chosen tile's image carries a PorterDuffColorFilter in the group_selector color; with
        // no such filter the cast fails.
        assertEquals(downloads.getResources().getColor(R.color.group_selector), ((PorterDuffColorFilter) chosen.getColorFilter()).getColor());
        click(downloads, R.id.delete_btn);
        // The bottom bar hiding marks the end of the deletion and of edit mode.
        await("the deletion", new Callable<Boolean>() {
            public Boolean call() {
                return downloads.findViewById(R.id.download_bottom).getVisibility() == View.GONE;
            }
        });
        // Only the chosen file is deleted from storage.
        assertTrue(!newer.exists() && older.exists());
        assertEquals(1, grid().getCount());
        assertEquals(CAMERA, texts(tile(0), R.id.image_name).get(0));

        // Edit, choose all, delete: nothing is left.
        downloads.findViewById(R.id.title_right_text).performClick();
        // Select all chooses the one tile left.
        click(downloads, R.id.selece_all);
        click(downloads, R.id.delete_btn);
        await("the deletion", new Callable<Boolean>() {
            public Boolean call() {
                // With no files left the empty tip shows and the grid is hidden.
                return downloads.findViewById(R.id.no_download_tip).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(!older.exists());
        assertEquals(View.GONE, downloads.findViewById(R.id.download_video_gv).getVisibility());
    }

    @Test
    public void deleteWithNothingChosenTellsSo() throws Exception {
        File file = downloaded(CAMERA, 1797400000L, System.currentTimeMillis());
        openDownloads();
        downloads.findViewById(R.id.title_right_text).performClick();
        click(downloads, R.id.delete_btn);
        // Deleting with nothing chosen only shows the select_videos toast and keeps the file.
        assertEquals(downloads.getString(R.string.select_videos), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
    }

    @Test
    public void beforeAnyDownloadTheScreenSaysThereIsNone() throws Exception {
        openDownloads();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.no_download_tip).getVisibility());
        // With no downloads the edit button is hidden as well.
        assertEquals(View.GONE, downloads.findViewById(R.id.title_right_text).getVisibility());
    }
}
