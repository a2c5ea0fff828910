/*
 * Exercises the cloud-device screen against the test server. Accounts are signed in with devices
 * and may be given a storage plan, and the screen is either reached from the Mine page or launched
 * directly. cloudList waits until the list has an adapter, because rows arrive later. Tests then
 * render rows through that adapter to check the name, expiry, icon and both tap targets. Without a
 * plan the screen shows the none_device_open_cloud text instead, and without a sign-in the Mine
 * page leads to login. The last test needs no server: it sends the device-list broadcast itself.
 */
package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.CloudDeviceActivity;
import com.xc.hdscreen.ui.activity.CloudVideoActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;
import com.xc.hdscreen.utils.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** N14: the devices that have cloud storage. */
public class CloudDeviceTest extends AppTestBase {

    /**
     * Serial of the camera the tests put on a plan; the service and video screens are expected to
     * receive this id.
     */
    private static final String FRONT = "1000100000001";

    /**
     * Opens the Mine page from the main screen's head image, then launches the intent that click
     * started.
     */
    private static MineActivity mine(MainActivity main) throws Exception {
        click(main, R.id.head_img_layout);
        return launch(MineActivity.class, waitForStarted(main, MineActivity.class));
    }

    private static ListView cloudList(final CloudDeviceActivity cloud) throws Exception {
        final ListView list = cloud.findViewById(R.id.cloud_device_lv);
        // Waits only for an adapter, not for rows, so an empty list also ends the wait; callers
        // check the count themselves.
        waitFor("the cloud devices", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    @Test
    public void devicesWithCloudStorageAreListed() throws Exception {
        signIn("adddevice-cloud@example.com", "secret12", FRONT, "4001100000003");
        // Only FRONT gets a plan, so of the two bound devices exactly one row is expected.
        giftPlan(FRONT);
        MineActivity mine = mine(startApp());
        click(mine, R.id.cloud_device);
        CloudDeviceActivity cloud = launch(CloudDeviceActivity.class, waitForStarted(mine, CloudDeviceActivity.class));
        ListView list = cloudList(cloud);
        assertEquals(1, list.getAdapter().getCount());
        // Renders row 0 through the adapter with no recycled view, which gives a fresh row whose
        // children can be read and clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.device_time)).getText().length() > 0);
        // Compares the resource the icon drawable was built from; deviceWithoutAModelIsListed
        // expects nvr_detail when the model is empty.
        assertEquals(R.drawable.ipc_detail, shadowOf(((ImageView) row.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.to_service).performClick();
        EqupInfo service = (EqupInfo) waitForStarted(cloud, ServiceActivity.class).getSerializableExtra("equpInfo");
        // Id and useCloudStorage are joined so that one assertion shows both on failure; "1" is
        // the value expected for a device on a plan.
        assertEquals(FRONT + " 1", service.getEqupId() + " " + service.getUseCloudStorage());
        row.findViewById(R.id.device_item).performClick();
        assertEquals(FRONT, waitForStarted(cloud, CloudVideoActivity.class).getStringExtra("deviceId"));
    }

    @Test
    public void withoutADeviceOnAPlanTheScreenSaysSo() throws Exception {
        signIn("adddevice-cloudnone@example.com", "secret12", FRONT);
        MineActivity mine = mine(startApp());
        click(mine, R.id.cloud_device);
        final CloudDeviceActivity cloud = launch(CloudDeviceActivity.class, waitForStarted(mine, CloudDeviceActivity.class));
        final TextView text = cloud.findViewById(R.id.can_fresh);
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().toString().equals(cloud.getString(R.string.none_device_open_cloud));
            }
        });
        // isShown also needs every parent to be visible, so the note must sit in a visible layout.
        assertTrue(text.isShown());
    }

    @Test
    public void cloudListNeedsSigningIn() throws Exception {
        MineActivity mine = mine(startApp());
        click(mine, R.id.cloud_device);
        // A count above zero means the tap led to the login screen instead of the list.
        assertTrue(started(mine, LoginActivity.class) > 0);
    }

    @Test
    public void withoutCloudStorageTheListSaysSo() throws Exception {
        signIn("adddevice-nocloud@example.com", "secret12", FRONT);
        // Launched directly with an empty intent; the screen still picks up the signed-in account.
        final CloudDeviceActivity cloud = launch(CloudDeviceActivity.class, new Intent());
        final TextView note = cloud.findViewById(R.id.can_fresh);
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return cloud.getString(R.string.none_device_open_cloud).equals(note.getText().toString());
            }
        });
        // The refresh layout that holds the list is hidden when nothing is listed.
        assertEquals(View.GONE, cloud.findViewById(R.id.device_swipe_refresh).getVisibility());
    }

    @Test
    public void deviceWithoutAModelIsListed() throws Exception {
        // No sign-in here, so the only list the screen gets is the broadcast sent below.
        CloudDeviceActivity cloud = launch(CloudDeviceActivity.class, new Intent());
        ArrayList<CloudDevcieBean> devices = new ArrayList<>();
        CloudDevcieBean device = new CloudDevcieBean();
        device.setDevice_id(FRONT);
        device.setDevice_name("Front door");
        // An empty model is the case under test, and it is expected to get the nvr_detail icon.
        device.setDevice_model("");
        device.setEnd_time("1893456000");
        devices.add(device);
        Bundle data = new Bundle();
        // The list travels as a Serializable under responseDatakey in the broadcast's bundle.
        data.putSerializable("responseDatakey", devices);
        Action.actionBroadcast(RuntimeEnvironment.getApplication(), 0, "com.longse.freeip.getCloudDeviceList", data);
        // Lets pending work run so the broadcast reaches the screen before the list is read.
        Steps.idle();
        ListView list = cloudList(cloud);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.nvr_detail, shadowOf(((ImageView) row.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId());
        // The expected expiry comes from FileUtil.timedate on the same string, so the check holds
        // whatever format that method produces.
        assertEquals(FileUtil.timedate("1893456000"), ((TextView) row.findViewById(R.id.device_time)).getText().toString());
    }
}
