/*
 * Exercises the alarm-message screens against messages the test server seeds. It covers the device
 * list reached from Mine, a device's messages grouped by day with paging, edit and swipe deletion,
 * the detail and picture screens, and the flat list of all messages. signInWithDoor reads the
 * newest message time through Alarms and shifts the default time zone, so six seeded messages fall
 * on one day and the rest on the day before. That split fixes the counts and indexes the tests
 * assert, and usualTimeZone restores the zone after each test. Lists are checked through the
 * flattened texts that Screen.texts returns.
 */
package com.xc.hdscreen.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.EventDetailActivity;
import com.xc.hdscreen.ui.activity.EventDeviceActivity;
import com.xc.hdscreen.ui.activity.EventGroupActivity;
import com.xc.hdscreen.ui.activity.EventMessageListActivity;
import com.xc.hdscreen.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.adapter.EventGroupAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** M6-M11: alarm messages from the cloud server (a screen tall enough to show a page at once). */
@Config(qualifiers = "w480dp-h2000dp")
public class AlarmMessageTest extends AppTestBase {

    /**
     * Device ids bound at sign-in, then used to look up their newest message and to open their
     * message lists.
     */
    private static final String DOOR = "1000100000001";
    private static final String GARDEN = "1000100000002";
    /**
     * One day in ms, 24 × 3,600,000 = 86,400,000; subtracting it from the newest time gives a time
     * under the previous day's header.
     */
    private static final long DAY = 24 * Alarms.HOUR;

    /**
     * Captured when the test instance is made, before splitIntoTwoDays replaces the JVM default
     * zone, so it can be put back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void usualTimeZone() {
        // Without this, the shifted zone would stay in force for later tests and change how their
        // dates and times format.
        TimeZone.setDefault(zone);
    }

    @Test
    public void mineListsTheDevicesWithAlarmMessages() throws Exception {
        signIn("media-devices@example.com", "secret123", DOOR, GARDEN);
        MineActivity mine = launch(MineActivity.class, new Intent());
        click(mine, R.id.msg_set);
        EventDeviceActivity devices = launch(EventDeviceActivity.class, waitForStarted(mine, EventDeviceActivity.class));
        View list = devices.findViewById(R.id.event_device_list);
        // Two devices with two texts each (name and the date of the newest message), so the list
        // is ready at four texts.
        waitFor("devices", () -> Screen.texts(list).size() == 4);
        DateFormat date = DateFormat.getDateInstance();
        List<String> door = Arrays.asList("Front door", date.format(new Date(Alarms.newest(DOOR))));
        List<String> garden = Arrays.asList("Garden", date.format(new Date(Alarms.newest(GARDEN))));
        List<String> shown = Screen.texts(list);
        // The test does not fix the order of the devices, so either order is accepted; the shown
        // texts are printed on failure.
        assertTrue(shown.toString(), shown.equals(concat(door, garden)) || shown.equals(concat(garden, door)));
    }

    @Test
    public void noDeviceWithMessagesShowsTheEmptyView() throws Exception {
        signIn("media-nodevices@example.com", "secret123");
        EventDeviceActivity devices = launch(EventDeviceActivity.class, new Intent());
        // The reply counts as arrived once the latest dialog stops showing.
        waitFor("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, devices.findViewById(R.id.no_img_and_video).getVisibility());
        assertEquals(View.GONE, devices.findViewById(R.id.event_device_list).getVisibility());
    }

    @Test
    public void deviceMessagesShowByDayWithRefreshAndPaging() throws Exception {
        // The newest time is taken before the list opens, and the zone is already shifted, so the
        // headers and times below format in that zone.
        long newest = signInWithDoor("media-days@example.com");
        EventDeviceActivity devices = launch(EventDeviceActivity.class, new Intent());
        View rows = devices.findViewById(R.id.event_device_list);
        waitFor("device", () -> withText(rows, "Front door") != null);
        Screen.around(withText(rows, "Front door"), R.id.group_content).performClick();
        Intent opened = waitForStarted(devices, EventGroupActivity.class);
        assertEquals(DOOR, opened.getStringExtra("device_id"));
        // Ten messages under two day headers give 2 + 2 × 10 = 22 texts.
        View list = messages(launch(EventGroupActivity.class, opened), 10);
        // each message shows the device and its time: a day header, six messages, a header, four
        List<String> shown = Screen.texts(list);
        assertEquals(Alarms.day(newest), shown.get(0));
        // Index 13 follows from the first page: the header at 0, six messages of two texts each at
        // 1 to 12, then the previous day's header.
        assertEquals(13, shown.indexOf(Alarms.day(newest - DAY)));
        assertEquals("Front door", shown.get(1));
        // The formatter uses the default zone set by splitIntoTwoDays, so the newest message reads
        // exactly 11:00.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(newest)), shown.get(2));
        // Pulling with false loads the next page. All twelve seeded messages give 2 + 2 × 12 = 26
        // texts, and the two added ones fall under the second header, which stays at 13.
        Screen.pull(list, false);
        waitFor("next page", () -> Screen.texts(list).size() == 2 + 2 * 12);
        assertEquals(13, Screen.texts(list).indexOf(Alarms.day(newest - DAY)));
        // Pulling with true refreshes back to the first page of ten.
        Screen.pull(list, true);
        waitFor("first page again", () -> Screen.texts(list).size() == 2 + 2 * 10);
    }

    @Test
    public void editDeletesTheChosenMessages() throws Exception {
        signInWithDoor("media-edit@example.com");
        EventGroupActivity group = launch(EventGroupActivity.class, groupOf(DOOR));
        View list = messages(group, 10);
        List<String> before = Screen.texts(list);
        // Index 2 is the newest message's time and the last text is the oldest shown one, so one
        // choice comes from each day group.
        String first = before.get(2);
        String second = before.get(before.size() - 1);
        // The edit button shows the bottom bar with the delete button.
        click(group, R.id.title_right_img);
        assertEquals(View.VISIBLE, group.findViewById(R.id.image_bottom_ll).getVisibility());
        Screen.around(withText(list, first), R.id.group_content).findViewById(R.id.choose_img).performClick();
        Screen.around(withText(list, second), R.id.group_content).findViewById(R.id.choose_img).performClick();
        click(group, R.id.delete_btn);
        // After two deletions the list reloads to ten again (12 − 2 leaves ten), the edit bar
        // closes and the chosen times are gone.
        waitFor("reloaded", () -> group.findViewById(R.id.image_bottom_ll).getVisibility() == View.GONE
                && Screen.texts(list).size() == 2 + 2 * 10 && !Screen.texts(list).contains(first));
        assertFalse(Screen.texts(list).contains(second));
    }

    @Test
    public void editBeforeAnyMessageAsksToChooseOne() throws Exception {
        signIn("media-empty@example.com", "secret123");
        EventGroupActivity group = launch(EventGroupActivity.class, groupOf(DOOR));
        // With no messages the app toasts intent_or_web, which marks the reply as handled before
        // editing starts.
        waitFor("reply", () -> group.getString(R.string.intent_or_web).equals(ShadowToast.getTextOfLatestToast()));
        click(group, R.id.title_right_img);
        assertEquals(View.VISIBLE, group.findViewById(R.id.image_bottom_ll).getVisibility());
        click(group, R.id.delete_btn);
        // Delete with nothing chosen only toasts select_message; title_right_text then leaves edit
        // mode and hides the bar.
        assertEquals(group.getString(R.string.select_message), ShadowToast.getTextOfLatestToast());
        click(group, R.id.title_right_text);
        assertEquals(View.GONE, group.findViewById(R.id.image_bottom_ll).getVisibility());
    }

    @Test
    public void swipeDeletesOneMessageOnceConfirmed() throws Exception {
        signInWithDoor("media-swipe@example.com");
        EventGroupActivity group = launch(EventGroupActivity.class, groupOf(DOOR));
        View list = messages(group, 10);
        String time = Screen.texts(list).get(2);
        View row = Screen.around(withText(list, time), R.id.swipemenulayout);
        // Dragging from 90% to 30% of the row's width opens its swipe menu; after 300 ms the row
        // must be scrolled by exactly the delete button's width.
        Screen.drag(row, row.getWidth() * 0.9f, row.getHeight() / 2f, row.getWidth() * 0.3f, row.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(row.findViewById(R.id.del_text).getWidth(), row.getScrollX());
        row.findViewById(R.id.del_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete button asks for confirmation first; cancelling closes the dialog and keeps
        // the message, so the button is pressed again to confirm.
        assertEquals(group.getString(R.string.del_tips), ((TextView) dialog.findViewById(R.id.logout_content)).getText().toString());
        dialog.findViewById(R.id.logout_cancel).performClick();
        assertFalse(dialog.isShowing());
        row.findViewById(R.id.del_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_logout).performClick();
        // Robolectric draws no frames: the closing row's animation is run as the next frame would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        row.computeScroll();
        // The first page refills to ten messages without the deleted one.
        waitFor("refreshed", () -> !Screen.texts(list).contains(time) && Screen.texts(list).size() == 2 + 2 * 10);
        Screen.pull(list, false);
        // Eleven of the twelve messages remain, giving 2 + 2 × 11 = 24 texts once the rest is
        // loaded.
        waitFor("the rest", () -> Screen.texts(list).size() == 2 + 2 * 11);
        assertFalse(Screen.texts(list).contains(time));
    }

    @Test
    public void messageOpensInDetailWithItsPicture() throws Exception {
        long newest = signInWithDoor("media-detail@example.com");
        EventGroupActivity group = launch(EventGroupActivity.class, groupOf(DOOR));
        View list = messages(group, 10);
        // Text 2 is the newest message's time, so the detail must carry the newest message.
        Screen.around(withText(list, Screen.texts(list).get(2)), R.id.group_content).performClick();
        Intent opened = waitForStarted(group, EventDetailActivity.class);
        EventMsg message = (EventMsg) opened.getSerializableExtra("event_msg");
        // create_time holds, as a string, the same millisecond value the device list reported as
        // the newest.
        assertEquals(String.valueOf(newest), message.getCreate_time());
        EventDetailActivity detail = launch(EventDetailActivity.class, opened);
        assertEquals("Front door", text(detail, R.id.name));
        // Formatted in the shifted default zone, so the detail shows the same date and time as the
        // list did.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(newest)), text(detail, R.id.time));
        ImageView picture = (ImageView) detail.findViewById(R.id.img);
        // The picture counts as loaded once Glide has put its bitmap drawable in the view.
        waitFor("picture", () -> picture.getDrawable() instanceof GlideBitmapDrawable);
        click(detail, R.id.img);
        Intent browse = waitForStarted(detail, ImageBrowseActivity.class);
        // The browser is given only this message's picture, and it hides both its counter and its
        // delete button for it.
        assertEquals(Collections.singletonList(message.getPic()), browse.getStringArrayListExtra("images"));
        ImageBrowseActivity full = launch(ImageBrowseActivity.class, browse);
        assertEquals(View.INVISIBLE, full.findViewById(R.id.hint).getVisibility());
        assertEquals(View.INVISIBLE, full.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void detailWithoutAMessageCloses() throws Exception {
        // Without an event_msg extra, the detail screen finishes while it is being created.
        assertTrue(launch(EventDetailActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void allMessagesNewestFirstPaged() throws Exception {
        long newest = signInWithDoor("media-all@example.com");
        EventMessageListActivity screen = launch(EventMessageListActivity.class, new Intent());
        View list = screen.findViewById(R.id.listview);
        // This list has no day headers, just two texts per message (device name and date), so the
        // first page of ten is 20 texts.
        waitFor("first page", () -> Screen.texts(list).size() == 2 * 10);
        DateFormat date = DateFormat.getDateInstance();
        List<String> today = Arrays.asList("Front door", date.format(new Date(newest)));
        List<String> dayBefore = Arrays.asList("Front door", date.format(new Date(newest - DAY)));
        // Newest first: six messages dated on the newest day, then four from the day before. The
        // next page adds that day's last two, for 24 texts.
        assertEquals(concat(repeat(today, 6), repeat(dayBefore, 4)), Screen.texts(list));
        Screen.pull(list, false);
        waitFor("next page", () -> Screen.texts(list).size() == 2 * 12);
        assertEquals(concat(repeat(today, 6), repeat(dayBefore, 6)), Screen.texts(list));
    }

    @Test
    public void noMessagesLeavesTheEmptyView() throws Exception {
        signIn("media-nomessages@example.com", "secret123");
        EventMessageListActivity screen = launch(EventMessageListActivity.class, new Intent());
        waitFor("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_img_and_video).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void messagesOfTheSameSecondAreAllListed() throws Exception {
        List<EventMsg> messages = new ArrayList<>();
        // Messages 7, 8 and 6 share one create_time and 9 has an older one, so grouping must not
        // lose any message that shares a time.
        for (String[] m : new String[][] {{"7", "1700000000"}, {"8", "1700000000"}, {"9", "1699990000"}, {"6", "1700000000"}}) {
            messages.add(EventMsg.parse(new JSONObject().put("am_id", m[0]).put("create_time", m[1]).put("device_id", DOOR)));
        }
        EventGroupAdapter adapter = new EventGroupAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(messages);
        assertEquals(4, messages.size());
        int shown = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a list of messages, so summing their sizes counts every message
            // shown; four means none was dropped.
            shown += ((List<?>) adapter.getItem(i)).size();
        }
        assertEquals(4, shown);
        // setData also reorders the caller's list, and the older message 9 must end up last.
        assertEquals("9", messages.get(3).getAm_id());
    }

    // ------------------------------------------------------------------ helpers

    /** A new account with the front door camera, its messages on two days; returns the newest one's time. */
    private static long signInWithDoor(String email) throws Exception {
        // The password is fixed; only the address differs per test, giving each test a new
        // account.
        signIn(email, "secret123", DOOR);
        long newest = Alarms.newest(DOOR);
        // Example: if newest falls at 20:00 UTC within its day, the offset is 11 h − 20 h = −9 h,
        // so the zone becomes UTC−9 and the message shows at 11:00. A remainder past 23:00 gives
        // less than −12 h, so a day is added.
        Alarms.splitIntoTwoDays(newest);
        return newest;
    }

    private static Intent groupOf(String deviceId) {
        // Opens a device's message list directly, with the device_id extra the device list would
        // pass.
        return new Intent(RuntimeEnvironment.getApplication(), EventGroupActivity.class).putExtra("device_id", deviceId);
    }

    /** Waits until the device's message list shows count messages under two day headers. */
    private static View messages(EventGroupActivity group, int count) throws Exception {
        View list = group.findViewById(R.id.event_group_list);
        // The count is exact, not a minimum, so a list with extra rows also keeps this wait from
        // ending.
        waitFor("messages", () -> Screen.texts(list).size() == 2 + 2 * count);
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> concat(List<String> a, List<String> b) {
        // Copies a first, so neither argument is changed.
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    private static List<String> repeat(List<String> a, int times) {
        // Appends a, times times over; zero gives an empty list.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            out.addAll(a);
        }
        return out;
    }
}
