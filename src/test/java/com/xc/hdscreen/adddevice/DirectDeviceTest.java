/*
 * Tests direct IP/RTSP devices stored in the phone's database. dao opens a fresh DAO on each call,
 * so assertions read back what the screens wrote. Adding, editing and deleting all go through
 * DirectAddDeviceActivity: fill types its fields, and the screen is reached from the add menu,
 * with a type extra, or through a long press in VideoDeviceListActivity via editFirst. playFirst
 * walks from the direct tab to the device picker, chooses the first device and hands the picker's
 * result back to the main activity by hand, because Robolectric does not deliver results on its
 * own. The play tests then settle until a tile shows a picture or empties again.
 */
package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.RtspSearchActivity;
import com.xc.hdscreen.ui.activity.VideoDeviceListActivity;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** N8: direct (IP / RTSP) devices kept on the phone; N9: watching them; N15: the RTSP search screen. */
public class DirectDeviceTest extends AppTestBase {

    private static DAO dao() {
        return new DAO(RuntimeEnvironment.getApplication());
    }

    /**
     * Types the five text fields; the channel count is left as the screen set it.
     */
    private static void fill(DirectAddDeviceActivity screen, String name, String ip, String port) {
        Steps.type(screen, R.id.device_name, name);
        Steps.type(screen, R.id.device_address, ip);
        Steps.type(screen, R.id.device_rtsp, port);
        Steps.type(screen, R.id.device_username, "admin");
        Steps.type(screen, R.id.device_psw, "door123");
    }

    @Test
    public void directDeviceIsSavedOnThePhone() throws Exception {
        MainActivity main = startApp();
        // The intent comes from choosing the ipaddress entry of the main screen's add menu.
        DirectAddDeviceActivity add = launch(DirectAddDeviceActivity.class, Steps.addBy(main, R.id.ipaddress, DirectAddDeviceActivity.class));
        // A new device starts with one channel.
        assertEquals("1", ((EditText) add.findViewById(R.id.device_channel_number)).getText().toString());
        // add_xvr picks the recorder type, which is expected to be stored as NVR.
        click(add, R.id.add_xvr);
        fill(add, "Porch recorder", "127.0.0.23", "554");
        // Replaces the default 1 with 8, below the 64-channel limit that
        // recorderChannelsAreLimited finds for this type.
        Steps.type(add, R.id.device_channel_number, "8");
        click(add, R.id.save_btn);
        assertTrue(add.isFinishing());
        List<RtspDeviceInfo> devices = dao().getRtspDevices();
        assertEquals(1, devices.size());
        RtspDeviceInfo device = devices.get(0);
        // All stored fields are joined into one string, so a failure shows the whole record.
        assertEquals("Porch recorder 127.0.0.23:554 NVR 8 admin/door123", device.getDeviceName() + " " + device.getDeviceIp() + ":"
                + device.getDevicePort() + " " + device.getDeviceType() + " " + device.getDeviceChannels() + " "
                + device.getUserName() + "/" + device.getUserPwd());
    }

    @Test
    public void directDeviceNeedsANameAndAnAddressNotSavedYet() throws Exception {
        directDevice("Porch", "127.0.0.21", "IPC", 1);
        DirectAddDeviceActivity add = launch(DirectAddDeviceActivity.class, new Intent().putExtra("type", 1));
        // An empty name is refused first.
        fill(add, "", "127.0.0.21", "554");
        click(add, R.id.save_btn);
        assertEquals(add.getString(R.string.rtspInputError), ShadowToast.getTextOfLatestToast());
        Steps.type(add, R.id.device_name, "Porch again");
        // 99999999999 is past Integer.MAX_VALUE (2147483647), and this port is refused with the
        // same toast as the empty name.
        Steps.type(add, R.id.device_rtsp, "99999999999");
        click(add, R.id.save_btn);
        assertEquals(add.getString(R.string.rtspInputError), ShadowToast.getTextOfLatestToast());
        Steps.type(add, R.id.device_rtsp, "554");
        click(add, R.id.save_btn);
        // Name and port now pass, so the only thing left to refuse is the address already stored,
        // with devicehasbind.
        assertEquals(add.getString(R.string.devicehasbind), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The store still holds only the first device.
        assertEquals(1, dao().getRtspDevices().size());
    }

    @Test
    public void recorderChannelsAreLimited() throws Exception {
        DirectAddDeviceActivity add = launch(DirectAddDeviceActivity.class, new Intent().putExtra("type", 1));
        // add_dvr caps channels at 32 and add_xvr at 64; a value over the cap is cleared as it is
        // typed, and a toast names the cap.
        click(add, R.id.add_dvr);
        Steps.type(add, R.id.device_channel_number, "33");
        assertEquals(String.format(add.getString(R.string.inputchannel), 32), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) add.findViewById(R.id.device_channel_number)).getText().toString());
        click(add, R.id.add_xvr);
        // Even a number too big for an int gets the plain limit toast and is cleared.
        Steps.type(add, R.id.device_channel_number, "99999999999");
        assertEquals(String.format(add.getString(R.string.inputchannel), 64), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) add.findViewById(R.id.device_channel_number)).getText().toString());
    }

    /** The edit screen of the first device, opened by a long press in the direct device list. */
    private static DirectAddDeviceActivity editFirst() throws Exception {
        VideoDeviceListActivity list = launch(VideoDeviceListActivity.class, new Intent());
        ExpandableListView devices = list.findViewById(R.id.device_list);
        // Calls the long-click listener directly for position 0 with a null view, which is
        // expected to put the list into edit mode.
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        // The group view is rendered after the long press so that it reflects the edit state.
        View row = devices.getExpandableListAdapter().getGroupView(0, false, null, devices);
        assertEquals(View.VISIBLE, row.findViewById(R.id.editor_button).getVisibility());
        row.findViewById(R.id.editor_button).performClick();
        return launch(DirectAddDeviceActivity.class, waitForStarted(list, DirectAddDeviceActivity.class));
    }

    @Test
    public void directDeviceIsChangedAndDeleted() throws Exception {
        RtspDeviceInfo porch = directDevice("Porch", "127.0.0.21", "IPC", 1);
        DirectAddDeviceActivity edit = editFirst();
        assertEquals(edit.getString(R.string.change_info), ((TextView) edit.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Porch", ((EditText) edit.findViewById(R.id.device_name)).getText().toString());
        Steps.type(edit, R.id.device_name, "Front porch");
        Steps.type(edit, R.id.device_rtsp, "8554");
        click(edit, R.id.save_btn);
        assertEquals(edit.getString(R.string.change_info_success), ShadowToast.getTextOfLatestToast());
        RtspDeviceInfo changed = dao().getRtspDevices().get(0);
        // The uuid must stay the same, which shows the record was changed in place rather than
        // added again.
        assertEquals(porch.getUuid() + " Front porch 8554", changed.getUuid() + " " + changed.getDeviceName() + " " + changed.getDevicePort());

        DirectAddDeviceActivity delete = editFirst();
        // On the edit screen, the title's right text deletes the device and closes the screen.
        click(delete, R.id.title_right_text);
        assertTrue(delete.isFinishing());
        assertTrue(dao().getRtspDevices().isEmpty());
    }

    // ------------------------------------------------------------------ N9

    /** Picks the first direct device in the direct view of the started app and plays it; the view. */
    private static View playFirst(MainActivity main) throws Exception {
        // Switches to the direct tab, then reads its view from the current content fragment.
        click(main, R.id.direct);
        final View direct = main.getContentFragment().getView();
        direct.findViewById(R.id.add_video_img).performClick();
        Steps.idle();
        Intent pick = waitForStarted(main, VideoDeviceListActivity.class);
        VideoDeviceListActivity list = launch(VideoDeviceListActivity.class, pick);
        ExpandableListView devices = list.findViewById(R.id.device_list);
        // Both stored devices must be listed; the tests store Porch first and expect it to be the
        // one played.
        assertEquals(2, devices.getExpandableListAdapter().getGroupCount());
        // An item click at position 0 with a null view chooses the first device.
        devices.performItemClick(null, 0, 0);
        click(list, R.id.play_direct_device);
        // Result code and data are copied from the picker, so the main activity gets exactly what
        // play_direct_device set.
        shadowOf(main).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return direct;
    }

    @Test
    public void chosenDirectDevicePlaysInTheDirectView() throws Exception {
        directDevice("Porch", "127.0.0.21", "IPC", 1);
        directDevice("Recorder", "127.0.0.23", "NVR", 4);
        final View direct = playFirst(startApp());
        Steps.settleUntil("the porch camera's picture", new Callable<Boolean>() {
            public Boolean call() {
                return Steps.showsPicture(direct.findViewById(R.id.screen_frame));
            }
        });
        // Once playback has started, the four-screen button must give the frame four tiles.
        direct.findViewById(R.id.four_screen).performClick();
        assertEquals(4, ((FrameLayoutScreenView) direct.findViewById(R.id.screen_frame)).getScreenSize());
    }

    @Test
    public void directDeviceWithAWrongPasswordDoesNotPlay() throws Exception {
        RtspDeviceInfo porch = directDevice("Porch", "127.0.0.21", "IPC", 1);
        // The password is changed after the device is stored, so the device is listed normally but
        // cannot log in.
        porch.setUserPwd("wrong");
        dao().updateDevice(porch);
        directDevice("Recorder", "127.0.0.23", "NVR", 4);
        final MainActivity main = startApp();
        View direct = playFirst(main);
        final TextView tile = direct.findViewById(R.id.screen_frame).findViewById(R.id.video_item_title);
        // setPlayInfo is the text an empty tile shows.
        final String empty = main.getString(R.string.setPlayInfo);
        // The tile must first show the device name, which proves the play attempt reached it,
        // before it empties again.
        Steps.settleUntil("the porch camera's tile", new Callable<Boolean>() {
            public Boolean call() {
                return "Porch".equals(tile.getText().toString());
            }
        });
        // The failed stream empties its tile again; the main screen stays open.
        Steps.settleUntil("the failed tile emptied", new Callable<Boolean>() {
            public Boolean call() {
                return empty.equals(tile.getText().toString());
            }
        });
        assertFalse(main.isFinishing());
        assertFalse(Steps.showsPicture(direct.findViewById(R.id.screen_frame)));
    }

    @Test
    public void withoutDirectDevicesThereIsNothingToPlay() throws Exception {
        // No devices are stored, so the play button only toasts no_device.
        VideoDeviceListActivity list = launch(VideoDeviceListActivity.class, new Intent());
        click(list, R.id.play_direct_device);
        assertEquals(list.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }

    // ------------------------------------------------------------------ N15

    @Test
    public void rtspSearchScreenOpens() throws Exception {
        RtspSearchActivity search = launch(RtspSearchActivity.class, new Intent());
        assertFalse(search.isFinishing());
        // Only checks that the screen built a content view and did not finish; no search is run.
        assertTrue(search.findViewById(android.R.id.content) != null);
    }
}
