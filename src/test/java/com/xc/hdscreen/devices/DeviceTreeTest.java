/*
 * Drives the device manager list inside MainActivity. Tests sign in, open the manager with
 * deviceManager and tap rows to expand them. They use the title bar's edit mode to rename or
 * delete a group and drag rows with synthetic touch events. They also follow the screens that a
 * row's buttons start. Groups and moves are prepared beforehand with newGroup and moveToGroup.
 * Changes made on screen are confirmed by polling tree() until the server's order or grouping
 * matches.
 */
package com.xc.hdscreen.devices;

import static com.xc.hdscreen.devices.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.QRActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class DeviceTreeTest extends DevicesBase {

    /**
     * Reads a text inside one row view, unlike DeviceSteps.text, which reads from an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void treeShowsGroupsDevicesAndChannels() throws Exception {
        signIn("devices-tree@example.com", "secret12", FRONT_DOOR, RECORDER, GARDEN);
        MainActivity main = deviceManager("My devices");
        ListView list = list(main);
        // The collapsed "My devices" row shows its count column as "3/3" for the account's three
        // devices.
        assertEquals("3/3", text(row(list, "My devices"), R.id.group_num));
        tap(main, "My devices");
        waitForRow(main, "Recorder");
        View recorder = row(list, "Recorder");
        assertEquals("NVR", text(recorder, R.id.device_type));
        assertEquals(main.getString(R.string.device_online), text(recorder, R.id.device_status));
        assertEquals("IPC", text(row(list, "Front door"), R.id.device_type));
        assertTrue(position(list, "Garden") > position(list, "Recorder"));
        // Channel rows stay hidden until Recorder itself is tapped.
        assertEquals(-1, position(list, "Channel1"));
        tap(main, "Recorder");
        // The four channel rows come directly after Recorder, so Channel4 lands at +4.
        assertEquals(position(list, "Recorder") + 4, position(list, "Channel4"));
        // The row at +2 is Channel2, and it shows "CH2" as its name even though its node label is
        // "Channel2".
        assertEquals("CH2", text(rowAt(list, position(list, "Recorder") + 2), R.id.device_name));
    }

    /** Edit mode of the title bar, then the group row's pencil: the rename dialog. */
    private static EditText renameDialog(MainActivity main, String group) {
        // The title's right image switches the list to edit mode, which is where the group rows'
        // edit and del buttons are clicked.
        shown(main, R.id.title_right_img).performClick();
        row(list(main), group).findViewById(R.id.edit).performClick();
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edt);
    }

    @Test
    public void renameGroup() throws Exception {
        signIn("devices-rename-group@example.com", "secret12", FRONT_DOOR, GARDEN);
        // newGroup returns the cate_id, and moving Garden into it gives the group a device to
        // carry through the rename.
        moveToGroup(GARDEN, newGroup("Upstairs"));
        final MainActivity main = deviceManager("Upstairs");
        EditText name = renameDialog(main, "Upstairs");
        assertEquals("Upstairs", name.getText().toString());
        // Whitespace alone is refused with a toast. The same dialog and EditText then take the
        // valid name.
        name.setText("  ");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertEquals(main.getString(R.string.group_name_is_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Attic");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitForRow(main, "Attic");
        assertEquals("Attic", node(tree(), "Garden").getDeviceInfo().getCateName());
        // serverLog shows the rename went out as a POST to updateFenZu.
        assertTrue(serverLog().contains("https POST www.cloudserver.example/as/deviceCate/updateFenZu"));
    }

    @Test
    public void deleteGroupThatIsNotEmpty() throws Exception {
        signIn("devices-delete-group@example.com", "secret12", FRONT_DOOR, GARDEN);
        moveToGroup(GARDEN, newGroup("Garage"));
        final MainActivity main = deviceManager("Garage");
        shown(main, R.id.title_right_img).performClick();
        row(list(main), "Garage").findViewById(R.id.del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, and the group is still on the server.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(node(tree(), "Garage") != null);
        row(list(main), "Garage").findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("group gone", new Callable<Boolean>() {
            public Boolean call() {
                return position(list(main), "Garage") < 0;
            }
        });
        // Garden falls back to cate_id "0", the id "My devices" carries in the parsing test.
        assertEquals("0", node(tree(), "Garden").getDeviceInfo().getCateId());
    }

    @Test
    public void dragDeviceUpKeepsTheNewOrder() throws Exception {
        signIn("devices-drag@example.com", "secret12", FRONT_DOOR, RECORDER, GARDEN);
        MainActivity main = deviceManager("My devices");
        tap(main, "My devices");
        // Expanding Recorder puts its channel rows between Recorder and Garden. Dragging Garden up
        // one row then lands among channels, which is refused with a toast.
        tap(main, "Recorder");
        drag(main, "Garden", -1);
        assertEquals(main.getString(R.string.suport_no_sort_location), ShadowToast.getTextOfLatestToast());
        // Collapsing Recorder makes Garden's upward drag go directly above Recorder.
        tap(main, "Recorder");
        drag(main, "Garden", -1);
        waitFor("order on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return labels(tree(), 1).equals(Arrays.asList("Front door", "Garden", "Recorder"));
            }
        });
        // A new MainActivity reloads the list. Position 0 is the group row, so the devices must
        // sit at 1, 2 and 3.
        final MainActivity again = deviceManager("My devices");
        tap(again, "My devices");
        waitFor("order after a reload", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = list(again);
                return position(list, "Front door") == 1 && position(list, "Garden") == 2 && position(list, "Recorder") == 3;
            }
        });
    }

    @Test
    public void dragGroupsAndChannels() throws Exception {
        signIn("devices-drag-groups@example.com", "secret12", RECORDER);
        newGroup("Cellar");
        newGroup("Roof");
        MainActivity main = deviceManager("Roof");
        // Cellar was created before Roof, so dragging Roof up one row should yield "My devices",
        // "Roof", "Cellar".
        drag(main, "Roof", -1);
        tap(main, "My devices");
        tap(main, "Recorder");
        // Moving Channel3 down one row should give channel 3 order number "4" on the server.
        drag(main, "Channel3", 1);
        waitFor("orders on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<DeviceNode> tree = tree();
                return labels(tree, 0).equals(Arrays.asList("My devices", "Roof", "Cellar"))
                        && node(tree, "Recorder").getDeviceInfo().getChannelOrderNum(3).equals("4");
            }
        });
    }

    @Test
    public void addDeviceDialogOpensTheQrScanner() throws Exception {
        // Before signIn, the scan option starts LoginActivity and the add dialog stays up.
        MainActivity guest = launch(MainActivity.class, new Intent());
        click(guest, R.id.dev_manager);
        shown(guest, R.id.add_device).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.serial_add).performClick();
        assertNotNull(waitForStarted(guest, LoginActivity.class));
        assertTrue(dialog.isShowing());

        signIn("devices-add-dialog@example.com", "secret12", FRONT_DOOR, GARDEN);
        MainActivity main = deviceManager("My devices");
        shown(main, R.id.add_device).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.serial_add).performClick();
        // Once signed in, the same option starts QRActivity with startMode 478 and dismisses the
        // dialog.
        assertEquals(478, waitForStarted(main, QRActivity.class).getIntExtra("startMode", -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thumbnailOpensInTheBrowser() throws Exception {
        signIn("devices-thumbnail@example.com", "secret12", FRONT_DOOR, GARDEN);
        // Writes a 16×16 JPEG at p2p/demoimg/<serial>.jpeg on external storage as Front door's
        // thumbnail. Garden gets none.
        File thumbnail = new File(Environment.getExternalStorageDirectory(), "p2p/demoimg/" + FRONT_DOOR + ".jpeg");
        thumbnail.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(thumbnail);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        MainActivity main = deviceManager("My devices");
        tap(main, "My devices");
        // Drains the activities already started, so the null check below sees only what the
        // thumbnail clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the device-manager guide opened by the menu
        }
        row(list(main), "Garden").findViewById(R.id.device_img).performClick();
        // With no file, Garden's thumbnail starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        row(list(main), "Front door").findViewById(R.id.device_img).performClick();
        Intent browse = waitForStarted(main, ImageBrowseActivity.class);
        assertEquals(Arrays.asList(thumbnail.getPath()), browse.getStringArrayListExtra("images"));
        // The browser gets the single path, and position is -2 as the test reads it back.
        assertEquals(-2, browse.getIntExtra("position", 0));
    }

    @Test
    public void rowOpensDetailsOrTheDirectDevice() throws Exception {
        signIn("devices-open@example.com", "secret12", RECORDER);
        directDevice("Shed", "127.0.0.31", "IPC", 1);
        // The manager is opened once the "Direct devices" row shows, meaning the direct device has
        // been listed.
        MainActivity main = deviceManager("Direct devices");
        tap(main, "My devices");
        row(list(main), "Recorder").findViewById(R.id.nvr_choose_img).performClick();
        // A cloud device's row button opens its details, with the Node in the "node" extra.
        Node recorder = (Node) waitForStarted(main, DeviceDetailsActivity.class).getSerializableExtra("node");
        assertEquals(RECORDER, recorder.getDeviceInfo().getEqupId());
        tap(main, "Direct devices");
        for (DeviceNode node : tree()) {
            // Checks that no channel node belongs to a direct device.
            assertFalse("a 1-channel direct IPC has no channel rows", node.getType() == 2 && node.getDeviceInfo().isDirect());
        }
        row(list(main), "Shed").findViewById(R.id.nvr_choose_img).performClick();
        // A direct device's row opens DirectAddDeviceActivity with type 2 and its RtspDeviceInfo
        // in "content".
        Intent edit = waitForStarted(main, DirectAddDeviceActivity.class);
        assertEquals(2, edit.getIntExtra("type", 0));
        assertEquals("Shed-id", ((RtspDeviceInfo) edit.getSerializableExtra("content")).getUuid());
    }
}
