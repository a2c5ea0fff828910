/*
 * Tests the cloud recordings screen of one camera on a fresh account. openCloudVideos signs in,
 * gives the camera its gift plan, finds the camera's row in the cloud device list, taps it and
 * launches the recordings screen that tap starts, leaving videos and list set for the test. The
 * helpers read rows and data through the list's HeaderViewListAdapter, so header and footer rows
 * are left out and a row index always matches an index into the wrapped CloudVideoAdapter's data.
 * Tests then filter by date through the title's date dialog, play one recording, and download
 * recordings, checking the saved file and the download popup. Every other helper reads the fields
 * openCloudVideos sets, so each test calls it first.
 */
package com.xc.hdscreen.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.CloudDeviceActivity;
import com.xc.hdscreen.ui.activity.CloudVideoActivity;
import com.xc.hdscreen.ui.activity.CloudVideoPlayActivity;
import com.xc.hdscreen.ui.adapter.CloudVideoAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** V17 - V19: the cloud recordings of a camera, by device and date; playing and downloading one. */
public class CloudVideoTest extends VideoTestBase {

    /**
     * Set by openCloudVideos and read by every helper below, so it is null until that has run.
     */
    private CloudVideoActivity videos;
    /**
     * Its adapter is expected to be a HeaderViewListAdapter around the CloudVideoAdapter, as the
     * casts in adapter() and shown() require.
     */
    private ListView list;

    /**
     * A new account with the camera and cloud storage on it (its free gift plan), and the
     * camera's recordings opened from the list of devices with cloud storage.
     */
    private void openCloudVideos(String account) throws Exception {
        // Each test passes its own account name, so the tests do not share an account.
        signInWith(account, CAMERA);
        giftPlan(CAMERA);
        final CloudDeviceActivity devices = launch(CloudDeviceActivity.class, new Intent());
        final ListView deviceList = (ListView) devices.findViewById(R.id.cloud_device_lv);
        // A one-element array lets the anonymous Callable hand back the row it finds, since a
        // captured local must be final.
        final View[] row = new View[1];
        waitFor("the camera in the cloud device list", new Callable<Boolean>() {
            public Boolean call() {
                // The loop stops at the first row holding "Front door" and also guards a null
                // adapter while the list still loads, so the wait keeps polling instead of
                // failing; rows are built fresh with getView, so rows off screen are searched too.
                for (int i = 0; deviceList.getAdapter() != null && i < deviceList.getAdapter().getCount() && row[0] == null; i++) {
                    row[0] = clickableWith(deviceList.getAdapter().getView(i, null, deviceList), "Front door");
                }
                return row[0] != null;
            }
        });
        // The click runs the row's own listener, which is what starts the recordings screen.
        row[0].performClick();
        // The intent the device list started for CloudVideoActivity is used to launch that screen
        // here.
        videos = launch(CloudVideoActivity.class, waitForStarted(devices, CloudVideoActivity.class));
        list = (ListView) videos.findViewById(R.id.cloud_video_lv);
        waitFor("the recordings", new Callable<Boolean>() {
            public Boolean call() {
                // The list counts as loaded only when it has an adapter and at least one
                // recording, so an empty first page keeps this waiting.
                return list.getAdapter() != null && shown() > 0;
            }
        });
    }

    private CloudVideoAdapter adapter() {
        // Unwrapping drops the header and footer rows that ListView adds around the real adapter.
        return (CloudVideoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private int shown() {
        // Counts recordings only, not header or footer rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private View row(int i) {
        // A fresh view from the adapter, not an on-screen child, so any index below shown() works
        // whatever the scroll position.
        return adapter().getView(i, null, list);
    }

    /** The recording times the list shows, top down. */
    private List<String> times() {
        List<String> times = new ArrayList<String>();
        for (int i = 0; i < shown(); i++) {
            // Takes the first video_time text of the row; these are "yyyy-MM-dd HH:mm:ss" strings
            // (as parsed in the first test), so comparing them as strings orders them by time.
            times.add(texts(row(i), R.id.video_time).get(0));
        }
        return times;
    }

    /** Chooses a date and time in the title's date dialog. */
    private void chooseTime(Calendar time) {
        // Tapping the title's right image opens the date dialog, which getLatestDialog then picks
        // up.
        videos.findViewById(R.id.title_right_img).performClick();
        // Calendar.MONTH is zero-based like DatePicker.updateDate's month, so it passes through
        // unchanged; only hour and minute are set on the TimePicker, so seconds are not chosen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_choose_date)).updateDate(
                time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.date_choose_time)).setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.date_choose_time)).setCurrentMinute(time.get(Calendar.MINUTE));
        // Confirming the dialog is what makes the screen load recordings for the chosen time.
        dialog.findViewById(R.id.date_choose_sure).performClick();
    }

    private static File downloaded(CloudVideoBean clip) {
        // Builds the path a download is saved under, e.g. camera id CAMERA and create time
        // 1797400000 give p2p/cloudvideo/CAMERA#1797400000.mp4 under external storage, the same
        // naming DownloadsTest writes.
        return new File(Environment.getExternalStorageDirectory(), "p2p/cloudvideo/" + clip.getDevice_id() + "#" + clip.getCreate_time() + ".mp4");
    }

    private CloudVideoBean clip(int i) throws Exception {
        // Reads the adapter's private "datas" list; index i is the same recording that row(i)
        // shows.
        List<CloudVideoBean> datas = field(adapter(), "datas");
        return datas.get(i);
    }

    @Test
    public void recordingsByDeviceAndByDate() throws Exception {
        openCloudVideos("cloud-list");
        // Newest first, one page of ten, each of this camera.
        assertEquals(10, shown());
        List<String> times = times();
        for (int i = 0; i < shown(); i++) {
            assertEquals(CAMERA, texts(row(i), R.id.device_id).get(0));
            if (i > 0) {
                // Strictly greater, so no two recordings on the page may share a time.
                assertTrue(times.get(i - 1).compareTo(times.get(i)) > 0);
            }
        }
        // By date: the recordings made up to the chosen minute, newest first.
        Calendar chosen = Calendar.getInstance();
        // The fifth recording's time becomes the chosen date and minute.
        chosen.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(times.get(4)));
        chooseTime(chosen);
        waitFor("the recordings up to " + times.get(4), new Callable<Boolean>() {
            public Boolean call() {
                // The list reloads later, so this waits until its newest time differs from the
                // first page's newest.
                return shown() > 0 && !times().get(0).equals(times.get(0));
            }
        });
        // The fifth recording and the five older ones after it now head the list, e.g. old rows 4
        // to 9 become new rows 0 to 5.
        assertEquals(times.subList(4, 10), times().subList(0, 6));
    }

    @Test
    public void dateBeforeAnyRecordingTellsSo() throws Exception {
        openCloudVideos("cloud-none");
        List<String> before = times();
        Calendar chosen = Calendar.getInstance();
        // Three days back is taken to be before any recording of this account.
        chosen.add(Calendar.DAY_OF_MONTH, -3);
        chooseTime(chosen);
        waitFor("no-record message", new Callable<Boolean>() {
            public Boolean call() {
                // The screen reports the empty result with the no_record toast.
                return videos.getString(R.string.no_record).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The recordings shown before stay on screen.
        assertEquals(before, times());
    }

    @Test
    public void recordingPlaysAndDownloadsOnce() throws Exception {
        openCloudVideos("cloud-play");
        // Read before the tap, from the same index as the row tapped below.
        CloudVideoBean clip = clip(2);
        clickableWith(row(2), CAMERA).performClick();
        final CloudVideoPlayActivity player = launch(CloudVideoPlayActivity.class, waitForStarted(videos, CloudVideoPlayActivity.class));
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        // The player's VideoView is given the clip's own video URL and is started.
        assertEquals(clip.getVideo_url(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        final File file = downloaded(clip);
        // The title's right image on the player starts the download.
        click(player, R.id.title_right_img);
        waitFor("the download", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PopupWindow progress = field(player, "mDownLoadPopupWindow");
                // Done when the file passes 40 KiB and the private download popup is no longer
                // showing.
                return file.length() > 40 * 1024 && !progress.isShowing();
            }
        });
        // Once downloaded, the same recording is not fetched again.
        click(player, R.id.title_right_img);
        // A second press finds the file and only shows the already-downloaded toast.
        assertEquals(player.getString(R.string.video_was_downloaded), ShadowToast.getTextOfLatestToast());
    }

    private PopupWindow popup() {
        // The popup belongs to the adapter and stays null until a download first opens it, hence
        // the null check in the wait below.
        return adapter().mDownLoadPopupWindow;
    }

    @Test
    public void downloadShowsProgressAndCanBeCancelled() throws Exception {
        openCloudVideos("cloud-download");
        final File first = downloaded(clip(0));
        row(0).findViewById(R.id.download_video_img).performClick();
        waitFor("the download", new Callable<Boolean>() {
            public Boolean call() {
                // Finished means the popup has been created, has closed again, and the file passes
                // 40 KiB.
                return popup() != null && !popup().isShowing() && first.length() > 40 * 1024;
            }
        });
        final PopupWindow progress = popup();
        // The same popup keeps its last state after closing: progress at 100.
        assertEquals(100, ((ProgressBar) progress.getContentView().findViewById(R.id.pop_progress)).getProgress());
        String size = Formatter.formatFileSize(videos, first.length());
        // Both sides show the file's full size formatted the same way, e.g. "1.50 MB/1.50 MB".
        assertEquals(size + "/" + size, ((TextView) progress.getContentView().findViewById(R.id.pop_mb)).getText().toString());

        // Once downloaded, the same recording is not fetched again.
        row(0).findViewById(R.id.download_video_img).performClick();
        assertEquals(videos.getString(R.string.video_was_downloaded), ShadowToast.getTextOfLatestToast());

        // The next one is cancelled while it comes: its part is removed, nothing is said.
        final File second = downloaded(clip(1));
        // Cleared so that a null latest toast at the end proves the cancel showed none.
        ShadowToast.reset();
        row(1).findViewById(R.id.download_video_img).performClick();
        waitFor("the progress", new Callable<Boolean>() {
            public Boolean call() {
                // The same popup instance from the first download is reused for the second.
                return progress.isShowing();
            }
        });
        progress.getContentView().findViewById(R.id.cancel_download).performClick();
        // The popup closes at once on cancel.
        assertTrue(!progress.isShowing());
        // Gives the cancelled download two seconds to stop and remove its part.
        pass(2000);
        assertTrue(!second.exists());
        // The first recording's file is left alone.
        assertTrue(first.exists());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
