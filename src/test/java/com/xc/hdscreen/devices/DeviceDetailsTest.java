/*
 * Drives the device details screen end to end under Robolectric. Each test signs in a fresh
 * account holding some of the DeviceSteps serials, then opens a device's details from its row in
 * the device manager. It checks what the screen shows or which screen it starts next. An edit made
 * on a child screen is carried back by launching that child from the captured intent and passing
 * its result intent to receiveResult. Server-side effects are confirmed by rebuilding the tree
 * through GroupManager with tree(). waitFor polls conditions because server replies arrive
 * asynchronously.
 */
package com.xc.hdscreen.devices;

import static com.xc.hdscreen.devices.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.ChooseGroupActivity;
import com.xc.hdscreen.ui.activity.CloudVideoActivity;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.InputSomethingTextActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Shared steps come from DeviceSteps through the static import, and signIn and the other server
 * helpers come from DevicesBase.
 */
public class DeviceDetailsTest extends DevicesBase {

    /** Waits for the camera's settings (motion detection) to arrive through the camera stand-in. */
    static ImageView motionSwitch(final DeviceDetailsActivity details) throws Exception {
        waitFor("motion detection row", new Callable<Boolean>() {
            public Boolean call() {
                return details.findViewById(R.id.alert_rl).getVisibility() == View.VISIBLE;
            }
        });
        // The switch's drawable level is 0 when motion detection is off and 1 when it is on, as
        // the motion test shows after a click.
        return (ImageView) details.findViewById(R.id.alert_check);
    }

    @Test
    public void detailsShowTheDevice() throws Exception {
        // Front door is a camera and Recorder is a recorder, so one test covers both layouts of
        // the screen.
        signIn("devices-details@example.com", "secret12", FRONT_DOOR, RECORDER);
        DeviceDetailsActivity door = details("Front door");
        assertEquals("Serial number: " + FRONT_DOOR, text(door, R.id.device_serial));
        assertEquals("Front door", text(door, R.id.device_name));
        assertEquals("My devices", text(door, R.id.group));
        assertEquals("IPC", text(door, R.id.device_type));
        // A camera has no channel row, while the recorder below shows it with its channel count of
        // 4.
        assertEquals(View.GONE, door.findViewById(R.id.dev_channel_layout).getVisibility());
        assertEquals(0, motionSwitch(door).getDrawable().getLevel());
        assertEquals("0", text(door, R.id.dev_share));
        DeviceDetailsActivity recorder = details("Recorder");
        assertEquals("NVR", text(recorder, R.id.device_type));
        assertEquals("4", text(recorder, R.id.dev_channel));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.dev_channel_layout).getVisibility());
    }

    @Test
    public void renameDevice() throws Exception {
        signIn("devices-rename@example.com", "secret12", FRONT_DOOR, GARDEN);
        DeviceDetailsActivity details = details("Garden");
        // Tapping the name row only records the intent, so the test launches the input screen
        // itself from that captured intent.
        click(details, R.id.device_name_layout);
        Intent asked = waitForStarted(details, InputSomethingTextActivity.class);
        InputSomethingTextActivity input = launch(InputSomethingTextActivity.class, asked);
        EditText name = (EditText) input.findViewById(R.id.input);
        assertEquals("Garden", name.getText().toString());
        // A single space counts as blank, so commit refuses it with a toast and leaves the input
        // screen open.
        name.setText(" ");
        click(input, R.id.commit);
        assertEquals(details.getString(R.string.change_dev_name_tips), ShadowToast.getTextOfLatestToast());
        name.setText("Back garden");
        click(input, R.id.commit);
        finished(input);
        // The input's result is handed back as the framework would on return, which is what
        // updates the shown name.
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("Back garden", text(details, R.id.device_name));
        // The rebuilt tree shows the rename reached the server: the node now labelled "Back
        // garden" still carries GARDEN's serial.
        assertEquals(GARDEN, node(tree(), "Back garden").getDeviceInfo().getEqupId());
    }

    @Test
    public void moveDeviceToANewGroup() throws Exception {
        signIn("devices-move@example.com", "secret12", FRONT_DOOR, GARDEN);
        DeviceDetailsActivity details = details("Garden");
        click(details, R.id.group_layout);
        Intent asked = waitForStarted(details, ChooseGroupActivity.class);
        final ChooseGroupActivity choose = launch(ChooseGroupActivity.class, asked);
        // The new-group dialog is confirmed first with an empty name to see the toast, then again
        // with "Lawn".
        click(choose, R.id.put_new_group);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edt);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertEquals(choose.getString(R.string.please_input_group_name), ShadowToast.getTextOfLatestToast());
        name.setText("Lawn");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        final ListView groups = (ListView) choose.findViewById(R.id.device_list);
        // A count of 2 means "My devices" plus the new "Lawn". Also waiting for the progress
        // dialog to close keeps the next click from landing while the save is still pending.
        waitFor("the new group listed", new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getCount() == 2 && !busy();
            }
        });
        // The row is built straight from the adapter at position 1, so no layout pass is needed to
        // reach the "Lawn" row.
        View lawn = groups.getAdapter().getView(1, null, groups);
        assertEquals("Lawn", ((TextView) lawn.findViewById(R.id.group_name)).getText().toString());
        lawn.findViewById(R.id.item_layout).performClick();
        // The title's right text confirms the chosen group and finishes the chooser, which is what
        // yields its result intent.
        click(choose, R.id.title_right_text);
        finished(choose);
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("Lawn", text(details, R.id.group));
        // The rebuilt tree shows the server now files Garden under "Lawn".
        assertEquals("Lawn", node(tree(), "Garden").getDeviceInfo().getCateName());
    }

    @Test
    public void deleteDevice() throws Exception {
        signIn("devices-delete@example.com", "secret12", FRONT_DOOR, GARDEN);
        DeviceDetailsActivity garden = details("Garden");
        click(garden, R.id.del_dev);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finished(garden);
        assertNull(node(tree(), "Garden"));

        DeviceDetailsActivity door = details("Front door");
        // Front door is removed on the server before the delete, so the delete from the still-open
        // screen is refused.
        removedElsewhere(FRONT_DOOR);
        click(door, R.id.del_dev);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the server's refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "This device is not on your list".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // On refusal the screen shows the server's message and stays open.
        assertFalse(door.isFinishing());
    }

    @Test
    public void motionDetectionOfACamera() throws Exception {
        signIn("devices-motion@example.com", "secret12", FRONT_DOOR, GARDEN);
        DeviceDetailsActivity details = details("Front door");
        final ImageView motion = motionSwitch(details);
        // The click sends the change to the camera, and the level only turns to 1 once the reply
        // comes back.
        motion.performClick();
        waitFor("motion detection on", new Callable<Boolean>() {
            public Boolean call() {
                return motion.getDrawable().getLevel() == 1;
            }
        });
        // A freshly opened details screen also reads level 1, so the setting was read back from
        // the camera rather than kept only in the old view.
        assertEquals(1, motionSwitch(details("Front door")).getDrawable().getLevel());

        // A copy of the screen's node is marked offline ("0") and opened in a new details screen,
        // bypassing the device manager.
        Node offline = (Node) details.getIntent().getSerializableExtra("node");
        offline.getDeviceInfo().setIfOnLine("0");
        DeviceDetailsActivity off = launch(DeviceDetailsActivity.class, new Intent(details, DeviceDetailsActivity.class).putExtra("node", offline));
        // No wait for settings is needed here, because an offline device refuses the switch at
        // once with a toast.
        click(off, R.id.alert_check);
        assertEquals(off.getString(R.string.device_is_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudServiceAndAlbum() throws Exception {
        signIn("devices-cloud@example.com", "secret12", FRONT_DOOR, GARDEN);
        // Only FRONT_DOOR gets giftPlan, so Garden serves as the case without it.
        giftPlan(FRONT_DOOR);
        DeviceDetailsActivity garden = details("Garden");
        assertEquals(View.GONE, garden.findViewById(R.id.cloud_picture).getVisibility());
        DeviceDetailsActivity door = details("Front door");
        assertEquals(View.VISIBLE, door.findViewById(R.id.img_vip).getVisibility());
        click(door, R.id.cloud_service);
        // The cloud service row hands the device's EqupInfo to ServiceActivity under "equpInfo".
        assertEquals(FRONT_DOOR, ((EqupInfo) waitForStarted(door, ServiceActivity.class).getSerializableExtra("equpInfo")).getEqupId());
        click(door, R.id.cloud_picture);
        // The cloud album row passes only the serial, under "deviceId".
        assertEquals(FRONT_DOOR, waitForStarted(door, CloudVideoActivity.class).getSerializableExtra("deviceId"));
    }
}
