/*
 * Tests the local album of snapshots and recordings. It covers the album from the main menu and
 * from Mine, the full-screen browser with paging, double-tap zoom and deletion, playing a
 * recording, and deleting chosen items with their files and database rows. Each test first writes
 * items with Album, which puts the jpeg, any video files and a DAO row in place. It then launches
 * the screen and reads the list through Screen.texts, where each day gives a header and each item
 * a device name and a time.
 */
package com.xc.hdscreen.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.ImageActivity;
import com.xc.hdscreen.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.fragment.ImageFragment;
import com.xc.hdscreen.ui.views.ViewPagerFixed;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** M1-M5: the local album, its browser, recorded videos and deleting (a screen tall enough to show it at once). */
@Config(qualifiers = "w480dp-h2000dp")
public class AlbumTest extends AppTestBase {

    @After
    public void usualPictureLoading() {
        // Puts Glide's own file-descriptor loader back, since one test turns it off for the reason
        // given in Album.
        Album.streamOnlyPictures(false);
    }

    @Test
    public void menuAlbumShowsPicturesAndRecordingsByDayNewestFirst() throws Exception {
        Album.picture("2024-03-01", "09,15,00", "Front door");
        Album.recording("2024-03-01", "18,40,05", "Garden");
        Album.picture("2024-03-02", "07,00,10", "Garden");
        Album.recording("2024-03-02", "12,00,00", "Front door");
        Album.picture("2024-03-02", "21,30,00", "Front door");
        MainActivity main = startApp();
        click(main, R.id.img_manager);
        assertTrue(main.getContentFragment() instanceof ImageFragment);
        // Two day headers plus two texts for each of five items: 2 + 5 × 2 = 12.
        View list = shown(main, 12);
        // Days come newest first and, within a day, items newest first; the commas of the stored
        // time are shown as colons.
        assertEquals(Arrays.asList("2024-03-02", "Front door", "21:30:00", "Front door", "12:00:00", "Garden", "07:00:10",
                "2024-03-01", "Garden", "18:40:05", "Front door", "09:15:00"), Screen.texts(list));
        // Only a recording's cell shows the play icon.
        assertEquals(View.VISIBLE, cell(list, "12:00:00").findViewById(R.id.play_img).getVisibility());
        assertEquals(View.GONE, cell(list, "21:30:00").findViewById(R.id.play_img).getVisibility());
    }

    @Test
    public void menuAlbumShowsWhatWasTakenWhileItWasHidden() throws Exception {
        Album.picture("2024-03-01", "09,15,00", "Front door");
        MainActivity main = startApp();
        click(main, R.id.img_manager);
        shown(main, 3);
        // Switching to the live view hides the album, and the picture added meanwhile must show
        // when the album is opened again.
        click(main, R.id.prew_video);
        Album.picture("2024-03-02", "07,00,10", "Garden");
        click(main, R.id.img_manager);
        assertEquals(Arrays.asList("2024-03-02", "Garden", "07:00:10", "2024-03-01", "Front door", "09:15:00"),
                Screen.texts(shown(main, 6)));
    }

    @Test
    public void mineOpensTheAlbumWhichTellsWhenItIsEmpty() throws Exception {
        MineActivity mine = launch(MineActivity.class, new Intent());
        click(mine, R.id.img_set);
        ImageActivity album = launch(ImageActivity.class, waitForStarted(mine, ImageActivity.class));
        waitForVisible(album, R.id.no_img_and_video);
        // With nothing stored, the empty view shows and the list is hidden.
        assertEquals(View.GONE, album.findViewById(R.id.album_lv).getVisibility());
    }

    @Test
    public void pictureOpensFullScreenWithSwipeZoomAndCounter() throws Exception {
        String early = Album.picture("2024-03-02", "07,00,10", "Garden");
        Album.recording("2024-03-02", "12,00,00", "Garden");
        String late = Album.picture("2024-03-02", "21,30,00", "Front door");
        Album.picture("2024-03-01", "09,15,00", "Front door");
        ImageActivity album = launch(ImageActivity.class, new Intent());
        // One day of three items (1 + 3 × 2 = 7 texts) and one day of one item (3 texts) make 10.
        Screen.tapItem(cell(shown(album, 10), "07:00:10"));
        Intent browse = waitForStarted(album, ImageBrowseActivity.class);
        // The browser gets only that day's pictures, newest first, without the recording or the
        // other day's picture; the tapped picture is the second, hence 2/2.
        assertEquals(Arrays.asList(Album.jpegOf(late).getPath(), Album.jpegOf(early).getPath()), browse.getStringArrayListExtra("images"));
        // Set before the launch, so the browser loads its pictures through streams only.
        Album.streamOnlyPictures(true);
        final ImageBrowseActivity screen = launch(ImageBrowseActivity.class, browse);
        assertEquals("2/2", hint(screen));
        View pager = screen.findViewById(R.id.viewPager);
        // A left-to-right drag goes back one page, to the later picture.
        Screen.drag(pager, pager.getWidth() * 0.1f, 100, pager.getWidth() * 0.9f, 100);
        waitFor("previous page", () -> "1/2".equals(hint(screen)));
        final ImageView photo = page(screen);
        waitFor("picture", () -> photo.getDrawable() != null);
        // Two taps 100 ms apart make a double tap, which must zoom to twice the scale that fits
        // the picture in the view.
        tap(photo, 0);
        tap(photo, 100);
        Screen.idle();
        float[] zoom = new float[9];
        photo.getImageMatrix().getValues(zoom);
        assertEquals(2 * fittedScale(photo), zoom[Matrix.MSCALE_X], 0.01f);
        // A lone tap later must close the browser once 500 ms of main-looper time have passed.
        tap(photo, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recordingPlaysItsVideo() throws Exception {
        Album.picture("2024-03-02", "07,00,10", "Garden");
        String video = Album.recording("2024-03-02", "12,00,00", "Garden");
        Album.recording("2024-03-01", "12,30,00", "Garden");
        ImageActivity album = launch(ImageActivity.class, new Intent());
        // One day with a picture and a recording (5 texts) and one with a recording (3 texts) make
        // 8.
        View list = shown(album, 8);
        Screen.tapItem(cell(list, "2024-03-02", "12:00:00"));
        // A recording opens through a VIEW intent for its mp4, typed video/mp4.
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Album.file("video", video + ".mp4").getPath(), play.getData().getPath());
    }

    @Test
    public void editDeletesTheChosenItemsWithTheirFiles() throws Exception {
        String keep = Album.picture("2024-03-01", "09,15,00", "Front door");
        String video = Album.recording("2024-03-01", "18,40,05", "Garden");
        String picture = Album.picture("2024-03-02", "07,00,10", "Garden");
        Album.recording("2024-03-02", "12,00,00", "Front door");
        ImageActivity album = launch(ImageActivity.class, new Intent());
        // Two days of two items each: 2 + 4 × 2 = 10.
        View list = shown(album, 10);
        click(album, R.id.title_right_text);
        assertEquals(View.VISIBLE, album.findViewById(R.id.image_bottom_ll).getVisibility());
        // In edit mode a tap selects the cell instead of opening it, and the selected cell shows
        // select_img.
        Screen.tapItem(cell(list, "18:40:05"));
        Screen.tapItem(cell(list, "07:00:10"));
        assertEquals(View.VISIBLE, cell(list, "07:00:10").findViewById(R.id.select_img).getVisibility());
        click(album, R.id.delete_btn);
        // Deleting two of four items leaves two days of one item each, 6 texts.
        waitFor("rescan", () -> Screen.texts(album.findViewById(R.id.album_lv)).size() == 6);
        assertEquals(Arrays.asList("2024-03-02", "Front door", "12:00:00", "2024-03-01", "Front door", "09:15:00"),
                Screen.texts(album.findViewById(R.id.album_lv)));
        assertEquals(View.GONE, album.findViewById(R.id.image_bottom_ll).getVisibility());
        // Each deleted item loses its jpeg and its row, the recording also loses its mp4 and h264,
        // and the kept picture stays.
        for (String gone : Arrays.asList(picture, video)) {
            assertFalse(Album.jpegOf(gone).exists());
            assertFalse(Album.hasRow(gone));
        }
        assertFalse(Album.file("video", video + ".mp4").exists());
        assertFalse(Album.file("h264", video + ".h264").exists());
        assertTrue(Album.jpegOf(keep).exists() && Album.hasRow(keep));
    }

    @Test
    public void deleteWithNothingChosenAsksToChoose() throws Exception {
        String picture = Album.picture("2024-03-01", "09,15,00", "Front door");
        Album.picture("2024-03-02", "09,15,00", "Front door");
        ImageActivity album = launch(ImageActivity.class, new Intent());
        shown(album, 6);
        click(album, R.id.title_right_text);
        click(album, R.id.delete_btn);
        // With nothing selected, delete only toasts select_photos and removes nothing.
        assertEquals(album.getString(R.string.select_photos), ShadowToast.getTextOfLatestToast());
        assertTrue(Album.jpegOf(picture).exists() && Album.hasRow(picture));
    }

    @Test
    public void browserDeletesThePictureOnScreen() throws Exception {
        String first = Album.picture("2024-03-02", "21,30,00", "Front door");
        String second = Album.picture("2024-03-02", "12,00,00", "Garden");
        String third = Album.picture("2024-03-02", "07,00,10", "Garden");
        ImageActivity album = launch(ImageActivity.class, new Intent());
        // Three pictures on one day give 1 + 3 × 2 = 7 texts; the middle one opens at 2/3.
        Screen.tapItem(cell(shown(album, 7), "12:00:00"));
        final ImageBrowseActivity screen = launch(ImageBrowseActivity.class, waitForStarted(album, ImageBrowseActivity.class));
        assertEquals("2/3", hint(screen));
        click(screen, R.id.delete);
        // Deleting the page shown removes its jpeg and row and shows the page before, so 1/2 now
        // holds the first picture.
        waitFor("page before", () -> "1/2".equals(hint(screen)));
        assertFalse(Album.jpegOf(second).exists() || Album.hasRow(second));
        click(screen, R.id.delete);
        // Deleting again leaves only the third picture, at 1/1.
        waitFor("last page", () -> "1/1".equals(hint(screen)));
        assertFalse(Album.jpegOf(first).exists() || Album.hasRow(first));
        assertTrue(Album.jpegOf(third).exists() && Album.hasRow(third));
        click(screen, R.id.delete);
        // Deleting the last picture closes the browser.
        waitFor("closed", screen::isFinishing);
        assertFalse(Album.jpegOf(third).exists());
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until the album list shows at least count texts and returns it. */
    private static View shown(final Activity screen, final int count) throws Exception {
        // At least count texts, so a longer list also passes.
        waitFor("album rows", () -> Screen.texts(screen.findViewById(R.id.album_lv)).size() >= count);
        return screen.findViewById(R.id.album_lv);
    }

    private static void waitForVisible(final Activity screen, final int id) throws Exception {
        waitFor("view shown", () -> screen.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** The grid cell showing this time (in the day row with this header when given). */
    private static View cell(View list, String... texts) {
        View root = list;
        if (texts.length == 2) {
            // With a header given, the header view's parent is searched, since it holds that day's
            // grid.
            root = (View) withText(list, texts[0]).getParent();
        }
        View time = withText(root, texts[texts.length - 1]);
        assertNotNull(texts[texts.length - 1], time);
        // The cell is the time view's parent, which holds play_img and select_img.
        return (View) time.getParent();
    }

    private static String hint(ImageBrowseActivity screen) {
        return ((TextView) screen.findViewById(R.id.hint)).getText().toString();
    }

    /** The photo of the page on screen. */
    private static ImageView page(ImageBrowseActivity screen) {
        ViewPagerFixed pager = (ViewPagerFixed) screen.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are tagged with their Integer position, so equals picks the page on screen; a
            // tag of any other type never matches.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                return (ImageView) pager.getChildAt(i).findViewById(R.id.image);
            }
        }
        throw new AssertionError("no page");
    }

    private static float fittedScale(ImageView photo) {
        // The smaller of the two ratios is the scale that fits the whole drawable; for example, a
        // 64×48 picture in a 480×480 view gives min(7.5, 10) = 7.5.
        float w = photo.getWidth() / (float) photo.getDrawable().getIntrinsicWidth();
        float h = photo.getHeight() / (float) photo.getDrawable().getIntrinsicHeight();
        return Math.min(w, h);
    }

    /** A short tap in the middle of the view, at offset ms after now. */
    private static void tap(View view, long offset) {
        // The offset moves both events ahead in event time, so taps made back to back can be
        // spaced apart; the up event comes 50 ms after the down.
        long t = SystemClock.uptimeMillis() + offset;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
