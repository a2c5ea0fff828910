/*
 * Follows a device found by a serial scan through the add-device edit screen: naming it, creating
 * a group while choosing one, and binding it to the account. Each screen that the edit screen
 * opens is launched by hand from the intent it asked for, and its result is passed back with
 * receiveResult. The test then checks the success toast, the server's bind request and the device
 * tree.
 */
package com.xc.hdscreen.devices;

import static com.xc.hdscreen.devices.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.AddDeviceEditActivity;
import com.xc.hdscreen.ui.activity.ChooseGroupActivity;
import com.xc.hdscreen.ui.activity.InputSomethingTextActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** D21 and D19: naming a device being added, then binding it into a group made on the way. */
public class NewDeviceTest extends DevicesBase {

    @Test
    public void nameTheDeviceAndBindItIntoANewGroup() throws Exception {
        signIn("devices-new@example.com", "secret12", FRONT_DOOR);
        // the screen the serial scan leads to, with the garden camera's own login
        Intent found = new Intent().putExtra("deviceid", GARDEN).putExtra("device_username", "admin")
                .putExtra("device_password", "garden123").putExtra("verify", "");
        // The extras carry the garden camera's id and its own login, and an empty verify value.
        final AddDeviceEditActivity edit = launch(AddDeviceEditActivity.class, found);
        // Pressing the group row before the groups have loaded could race with that load, so the
        // test waits until nothing is busy.
        waitFor("groups", new Callable<Boolean>() {
            public Boolean call() {
                return !busy();
            }
        });
        // Choosing a group before the device has a name is refused with the input_dev_name toast.
        click(edit, R.id.group_layout);
        assertEquals(edit.getString(R.string.input_dev_name), ShadowToast.getTextOfLatestToast());

        click(edit, R.id.device_name_layout);
        Intent asked = waitForStarted(edit, InputSomethingTextActivity.class);
        InputSomethingTextActivity input = launch(InputSomethingTextActivity.class, asked);
        // Committing an empty name is refused with the same toast, and the input screen stays
        // open.
        click(input, R.id.commit);
        assertEquals(edit.getString(R.string.input_dev_name), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.input)).setText("Vegetable patch");
        click(input, R.id.commit);
        finished(input);
        // The input screen's result intent is handed back to the edit screen by hand, so its
        // result handler fills in the device name row.
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("Vegetable patch", text(edit, R.id.dev_name));

        click(edit, R.id.group_layout);
        final ChooseGroupActivity choose = launch(ChooseGroupActivity.class, waitForStarted(edit, ChooseGroupActivity.class));
        // The new-group dialog takes the name, and its yes button creates the group on the server.
        click(choose, R.id.put_new_group);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edt)).setText("Outside");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        final ListView groups = (ListView) choose.findViewById(R.id.device_list);
        waitFor("the new group chosen", new Callable<Boolean>() {
            public Boolean call() {
                // The new group appears as the second row, index 1, and is chosen; the busy check
                // also waits for the request that added it.
                return groups.getAdapter().getCount() == 2 && !busy();
            }
        });
        TextView outside = (TextView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.group_name);
        assertEquals("Outside", outside.getText().toString());
        // Confirming the choice binds the device: the chooser finishes, the addsucc toast appears
        // and the server log holds the bindDevice POST.
        click(choose, R.id.title_right_text);
        finished(choose);
        assertEquals(choose.getString(R.string.addsucc), ShadowToast.getTextOfLatestToast());
        assertTrue(serverLog().contains("https POST www.server.example/as/device/bindDevice"));
        assertEquals("Outside", node(tree(), "Vegetable patch").getDeviceInfo().getCateName());
    }
}
