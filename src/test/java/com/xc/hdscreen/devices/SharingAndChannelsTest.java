/*
 * Covers two device-detail features against the test server: sharing a device with a second
 * account, and renaming a recorder's channels and switching their motion detection. Sharing needs
 * a set order of steps: the second account signs in, sets a nickname and binds the shared device,
 * then the owner logs back in and checks the share count, the member grid, the QR code and the
 * deletion, which the server confirms. The channel helpers rebuild list rows from the adapter on
 * each call, so every read reflects the adapter's current state.
 */
package com.xc.hdscreen.devices;

import static com.xc.hdscreen.devices.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.activity.ChannelListActivity;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.DeviceUseMemberActivity;
import com.xc.hdscreen.utils.qr.QRUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class SharingAndChannelsTest extends DevicesBase {

    @Test
    public void shareManagementListsAndUnbindsUsers() throws Exception {
        // The second sign-in leaves the sharee logged in, so the nickname and the shared bind
        // below act for that account.
        signIn("devices-sharer@example.com", "secret12", FRONT_DOOR, GARDEN);
        signIn("devices-sharee@example.com", "secret12");
        // The nickname is set before binding, because the owner's member grid later shows it as
        // "Neighbour".
        awaitBroadcast("com.longse.freeip.setnicknameaction", new Runnable() {
            public void run() {
                UserControllerManager.getInstance().setNickNameAction("Neighbour");
            }
        });
        assertEquals(200, resultOf(awaitBroadcast("com.longse.freeip.bindsharedeviceaction", new Runnable() {
            public void run() {
                DeviceControllerManager.getInstance().bindSharedDevice(FRONT_DOOR, "admin", "door123");
            }
        })));
        // Logging back in as the owner makes the details screen show the owner's view of the share
        // count.
        assertEquals(200, logIn("devices-sharer@example.com", "secret12"));
        final DeviceDetailsActivity details = details("Front door");
        waitFor("one user", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(details, R.id.dev_share));
            }
        });
        click(details, R.id.dev_share_layout);
        DeviceUseMemberActivity members = launch(DeviceUseMemberActivity.class, waitForStarted(details, DeviceUseMemberActivity.class));
        final GridView grid = (GridView) members.findViewById(R.id.member_gv);
        waitFor("members", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });
        View neighbour = grid.getAdapter().getView(0, null, grid);
        assertEquals("Neighbour", ((TextView) neighbour.findViewById(R.id.member_name)).getText().toString());
        ImageView qr = (ImageView) members.findViewById(R.id.qr_to_show);
        // The QR code holds the device id, the device user name and the password, separated by
        // semicolons.
        assertEquals(FRONT_DOOR + ";admin;door123", QRUtils.decode(((BitmapDrawable) qr.getDrawable()).getBitmap()).getText());

        // The title button enters delete mode; delete is pressed once before any member is
        // selected and again after the neighbour is selected.
        click(members, R.id.title_right_img);
        click(members, R.id.delete_btn);
        neighbour.findViewById(R.id.member_rl).performClick();
        click(members, R.id.delete_btn);
        waitFor("no users", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 0;
            }
        });
        // The server's own list is checked as well, so the removal must have reached the server
        // and not only the grid.
        assertEquals(0, sharedUsers(FRONT_DOOR));
    }

    /** How many users the server lists for the device. */
    private static int sharedUsers(final String deviceId) throws Exception {
        // The request's answer arrives as a broadcast, whose bundle holds a serializable list
        // under responseDatakey; the list's size is the count.
        Intent reply = awaitBroadcast("com.longse.freeip.getbinddeviceuserlistaction", new Runnable() {
            public void run() {
                DeviceControllerManager.getInstance().getBindDeviceUserList(deviceId);
            }
        });
        return ((java.util.List<?>) reply.getBundleExtra("responseDatakey").getSerializable("responseDatakey")).size();
    }

    private static ChannelListActivity channels(DeviceDetailsActivity details) throws Exception {
        click(details, R.id.dev_channel_layout);
        final ChannelListActivity channels = launch(ChannelListActivity.class, waitForStarted(details, ChannelListActivity.class));
        // The status icon becomes visible only once the motion state is loaded, and the first row
        // stands for all of them.
        waitFor("motion detection per channel", new Callable<Boolean>() {
            public Boolean call() {
                return row(channels, 0).findViewById(R.id.device_channel_status).getVisibility() == View.VISIBLE;
            }
        });
        return channels;
    }

    private static View row(ChannelListActivity channels, int position) {
        ListView list = (ListView) channels.findViewById(R.id.channel_listview);
        // A new view is built on every call, so edit mode or new names show only if they are kept
        // in the adapter's data.
        return list.getAdapter().getView(position, null, list);
    }

    private static int motion(ChannelListActivity channels, int position) {
        // The icon's drawable level holds the motion state: 0 is off and 1 is on.
        return ((ImageView) row(channels, position).findViewById(R.id.device_channel_status)).getDrawable().getLevel();
    }

    @Test
    public void recorderChannelsRenameAndMotionDetection() throws Exception {
        signIn("devices-channels@example.com", "secret12", RECORDER, GARDEN);
        final ChannelListActivity channels = channels(details("Recorder"));
        // In edit mode, pressing a row's status icon opens the name editor in that row, so the
        // view rebuilt next shows the input field.
        click(channels, R.id.title_right_img);
        row(channels, 0).findViewById(R.id.device_channel_status).performClick();
        View first = row(channels, 0);
        EditText name = (EditText) first.findViewById(R.id.input_channel_name);
        assertEquals("CH1", name.getText().toString());
        name.setText("");
        first.findViewById(R.id.complete_channel_name).performClick();
        // An empty channel name is refused with the input_empty toast, and nothing is renamed.
        assertEquals(channels.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Gate");
        first.findViewById(R.id.complete_channel_name).performClick();
        waitFor("channel renamed", new Callable<Boolean>() {
            public Boolean call() {
                return "Gate".equals(((TextView) row(channels, 0).findViewById(R.id.channel_name)).getText().toString());
            }
        });
        // Channel numbers start at 1, so row 0 is read with getChannelOrderName(1).
        assertEquals("Gate", node(tree(), "Recorder").getDeviceInfo().getChannelOrderName(1));
        // Leaving edit mode makes the status icon switch motion detection again instead of opening
        // the editor.
        click(channels, R.id.title_right_text);

        // Row 2 is channel 3, whose detection is off until the click turns it on.
        assertEquals(0, motion(channels, 2));
        row(channels, 2).findViewById(R.id.device_channel_status).performClick();
        waitFor("channel 3 detecting motion", new Callable<Boolean>() {
            public Boolean call() {
                return motion(channels, 2) == 1;
            }
        });
        // Back returns the updated Node under change_channel_name and node, so the caller sees the
        // new name.
        channels.onBackPressed();
        Node back = (Node) shadowOf(channels).getResultIntent().getBundleExtra("change_channel_name").getSerializable("node");
        assertEquals("Gate", back.getDeviceInfo().getChannelOrderName(1));
        // Opening the list again from new details reads the state from the server: channel 3
        // detecting, channel 2 not.
        ChannelListActivity reopened = channels(details("Recorder"));
        assertEquals(1, motion(reopened, 2));
        assertEquals(0, motion(reopened, 1));
    }
}
