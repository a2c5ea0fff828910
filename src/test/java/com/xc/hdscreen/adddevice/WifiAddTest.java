/*
 * Exercises two add-device paths on top of Robolectric's Wi-Fi shadows. On the hotspot path, the
 * device's hotspot is picked and joined, the device login is typed, and the home network and its
 * password are sent, ending on the edit screen; on the smart-link path, the phone's current
 * network is picked and its password typed, and the search screen finds the device and opens its
 * login screen. Each test first sets the Wi-Fi state through homeAndHotspot or atHome, and
 * Steps.waitForStartedJoining acts as Android by joining whatever configured network the app
 * enables while the test waits. The other tests launch single screens with hand-built extras to
 * check refusals and error toasts.
 */
package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.AddDeviceByNetActivity;
import com.xc.hdscreen.ui.activity.AddDeviceEditActivity;
import com.xc.hdscreen.ui.activity.InputWifiPwdActivity;
import com.xc.hdscreen.ui.activity.SearchDeviceActivity;
import com.xc.hdscreen.ui.activity.SearchLocalDeviceActivity;
import com.xc.hdscreen.ui.activity.SelectWifiActivity;
import com.xc.hdscreen.ui.activity.SerialBindDeivceActivity;
import com.xc.hdscreen.ui.activity.TipsActivity;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/** N5: adding through the device's hotspot; N6: adding by smart link. */
public class WifiAddTest extends AppTestBase {

    /**
     * Device id the tests expect on the intents of both paths, and the first entry on the shake
     * results list.
     */
    private static final String FRONT = "1000100000001";
    /**
     * Capabilities string shared by Home and the HSIPC hotspot; Office gets a WPA TKIP one
     * instead.
     */
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

    /**
     * Home, the hotspot and Office in range, with the phone on Home under network id -1, since
     * Steps.networks connects to the first result; location is granted so the screens can read
     * scan results.
     */
    private static void homeAndHotspot() {
        Steps.networks(Steps.network("Home", WPA2, -40), Steps.network("HSIPC-0001", WPA2, -50),
                Steps.network("Office", "[WPA-PSK-TKIP][ESS]", -70));
        Steps.grantLocation();
    }

    /** The screen that sends the home Wi-Fi to the device, as the device-login screen opens it. */
    private static SelectWifiActivity selectWifi(String password, String authCode) throws Exception {
        // Starts the device-login screen with the extras the hotspot path hands it; hasAuthCode is
        // -1 when no code is given and 0 when one is, and only then is the auth code field filled.
        SerialBindDeivceActivity bind = launch(SerialBindDeivceActivity.class, new Intent()
                .putExtra("defText", FRONT).putExtra("startMode", 1).putExtra("localIp", "127.0.0.21")
                .putExtra("devicePort", 9999).putExtra("hasAuthCode", authCode == null ? -1 : 0));
        Steps.type(bind, R.id.device_account_input, "admin");
        Steps.type(bind, R.id.device_password_input, password);
        if (authCode != null) {
            Steps.type(bind, R.id.device_auth_code_input, authCode);
        }
        // Committing the login is expected to open the home Wi-Fi screen, which is launched from
        // the started intent.
        click(bind, R.id.commit);
        return launch(SelectWifiActivity.class, waitForStarted(bind, SelectWifiActivity.class));
    }

    /**
     * Sends Home with its password; the list must show Home and Office but leave out the HSIPC
     * hotspot.
     */
    private static void sendHomeWifi(SelectWifiActivity select) {
        ListView list = select.findViewById(R.id.wifirooterlist);
        assertEquals(Arrays.asList("Home", "Office"), Steps.shown(list));
        // Position 1 picks Home, the first row after the list's header.
        Steps.tapRow(list, 1);
        Steps.type(select, R.id.rooterpwdinput, "home-pass");
        // Sending is started from the title bar's right-hand button, the same control the other
        // screens use to go on.
        click(select, R.id.title_right_text);
    }

    @Test
    public void deviceFoundThroughItsHotspotGetsTheHomeWifi() throws Exception {
        signIn("adddevice-hotspot@example.com", "secret12");
        homeAndHotspot();
        SearchLocalDeviceActivity search = launch(SearchLocalDeviceActivity.class,
                Steps.addBy(startApp(), R.id.net_add, SearchLocalDeviceActivity.class));
        ListView hotspots = search.findViewById(R.id.devicesel);
        assertEquals(Collections.singletonList("HSIPC-0001"), Steps.shown(hotspots));
        // Only the HSIPC network counts as a device hotspot here, so the list has that single row.
        Steps.tapRow(hotspots, 1);

        InputWifiPwdActivity password = launch(InputWifiPwdActivity.class, waitForStarted(search, InputWifiPwdActivity.class));
        Steps.type(password, R.id.inputpwd, "hotspot-pass");
        click(password, R.id.title_right_text);
        Intent found = Steps.waitForStartedJoining(password, SerialBindDeivceActivity.class);
        assertEquals(FRONT, found.getStringExtra("defText"));
        assertEquals("127.0.0.21", found.getStringExtra("localIp"));
        assertEquals(-1, found.getIntExtra("hasAuthCode", 0));

        SerialBindDeivceActivity bind = launch(SerialBindDeivceActivity.class, found);
        assertEquals(bind.getString(R.string.device_info_title), ((TextView) bind.findViewById(R.id.title_text)).getText().toString());
        Steps.type(bind, R.id.device_account_input, "admin");
        Steps.type(bind, R.id.device_password_input, "door123");
        click(bind, R.id.commit);
        SelectWifiActivity select = launch(SelectWifiActivity.class, waitForStarted(bind, SelectWifiActivity.class));
        sendHomeWifi(select);
        Intent edit = Steps.waitForStartedJoining(select, AddDeviceEditActivity.class);
        assertEquals(FRONT, edit.getStringExtra("deviceid"));
        assertEquals("door123", edit.getStringExtra("device_password"));
        // The phone must end up on Home again, joined by waitForStartedJoining when the app
        // enabled it after sending.
        assertTrue(Steps.wifiManager().getConnectionInfo().getSSID().contains("Home"));
    }

    @Test
    public void homeWifiMustBeChosenAndItsPasswordTyped() throws Exception {
        homeAndHotspot();
        SelectWifiActivity select = selectWifi("door123", null);
        // With nothing picked yet, the send is refused with please_select.
        click(select, R.id.title_right_text);
        assertEquals(select.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        // Picking a row must reveal the password line, and sending with it empty is refused with
        // input_wifi_pwd.
        Steps.tapRow((ListView) select.findViewById(R.id.wifirooterlist), 2);
        assertEquals(View.VISIBLE, select.findViewById(R.id.selecdpwdLin).getVisibility());
        click(select, R.id.title_right_text);
        assertEquals(select.getString(R.string.input_wifi_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongDeviceLoginIsReportedByTheDevice() throws Exception {
        homeAndHotspot();
        SelectWifiActivity select = selectWifi("not-the-password", null);
        sendHomeWifi(select);
        // The refusal comes back asynchronously, so this polls until some toast exists before
        // checking its text.
        waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(select.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open and the latest dialog is no longer showing.
        assertFalse(select.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void authCodeTypedOnTheHotspotPathReachesTheBind() throws Exception {
        homeAndHotspot();
        SelectWifiActivity select = selectWifi("door123", "4711");
        sendHomeWifi(select);
        Intent edit = Steps.waitForStartedJoining(select, AddDeviceEditActivity.class);
        // The typed auth code must come through to the edit screen's intent as "verify".
        assertEquals("4711", edit.getStringExtra("verify"));
        assertEquals(select.getString(R.string.connect_ok), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ N6

    /** The phone on Home (a saved WPA network), Office in range too. */
    private static void atHome() {
        // Office is weak here (-90) and the hotspot is listed last; the smart-link list still
        // shows only Home and Office.
        Steps.networks(Steps.network("Home", WPA2, -40), Steps.network("Office", "[WPA-PSK-TKIP][ESS]", -90),
                Steps.network("HSIPC-0001", WPA2, -50));
        // A saved configuration for Home, its SSID quoted as WifiConfiguration stores it;
        // connecting with the id addNetwork returns makes the connection info match that saved
        // entry.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        Steps.connectedTo("Home", Steps.wifiManager().addNetwork(home));
        Steps.grantLocation();
    }

    @Test
    public void smartLinkFindsTheDeviceThatJoinedTheHomeWifi() throws Exception {
        signIn("adddevice-smartlink@example.com", "secret12");
        atHome();
        AddDeviceByNetActivity choose = launch(AddDeviceByNetActivity.class,
                Steps.addBy(startApp(), R.id.wifi_add, AddDeviceByNetActivity.class));
        assertEquals("Home", ((TextView) choose.findViewById(R.id.currentSelect)).getText().toString());
        assertEquals(Arrays.asList("Home", "Office"), Steps.shown((ListView) choose.findViewById(R.id.device_list_view)));
        click(choose, R.id.title_right_text);
        // The phone's current network is expected preselected, and the password screen is opened
        // for it with type "WPA-PSK".
        Intent ask = waitForStarted(choose, InputWifiPwdActivity.class);
        assertEquals("Home", ask.getStringExtra("ssid"));
        assertEquals("WPA-PSK", ask.getStringExtra("wifiType"));

        InputWifiPwdActivity password = launch(InputWifiPwdActivity.class, ask);
        Steps.type(password, R.id.inputpwd, "home-pass");
        click(password, R.id.title_right_text);
        // While waiting for the tips screen, the phone joins any network the app enables.
        Intent tips = Steps.waitForStartedJoining(password, TipsActivity.class);
        TipsActivity reset = launch(TipsActivity.class, tips);
        click(reset, R.id.nextSearch);
        Intent searching = waitForStarted(reset, SearchDeviceActivity.class);
        assertEquals("home-pass", searching.getStringExtra("pwd"));
        SearchDeviceActivity search = launch(SearchDeviceActivity.class, searching);
        // The search screen must open the device login with startMode 2 and finish itself.
        Intent found = waitForStarted(search, SerialBindDeivceActivity.class);
        assertEquals(FRONT, found.getStringExtra("defText"));
        assertEquals(2, found.getIntExtra("startMode", 0));
        assertTrue(search.isFinishing());
        // The local-device JSON holds a devices array whose first entry carries staWifiInfo as a
        // nested JSON string, so it is parsed twice; it must hold the home network and the typed
        // password.
        JSONObject network = new JSONObject(new JSONObject(NativeMediaPlayer.JniGetLocalDevices())
                .getJSONArray("devices").getJSONObject(0).getString("staWifiInfo"));
        assertEquals("Home home-pass", network.getString("ssid") + " " + network.getString("password"));
    }

    @Test
    public void wifiPasswordMustBeTyped() throws Exception {
        atHome();
        // Launched straight in KEYMODE for Home; sending with no password typed must be refused
        // with input_psw, and the screen must stay open.
        InputWifiPwdActivity password = launch(InputWifiPwdActivity.class, new Intent()
                .putExtra("ssid", "Home").putExtra("wifiType", "WPA-PSK").putExtra("startMode", InputWifiPwdActivity.KEYMODE));
        click(password, R.id.title_right_text);
        assertEquals(password.getString(R.string.input_psw), ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
    }

    @Test
    public void networkCanBePickedWhenThePhoneIsOnNone() throws Exception {
        atHome();
        // Clearing the connection info leaves the phone on no network, so nothing is preselected.
        Steps.wifi().setConnectionInfo(null);
        AddDeviceByNetActivity choose = launch(AddDeviceByNetActivity.class, new Intent().putExtra("startMode", 2));
        ListView list = choose.findViewById(R.id.device_list_view);
        // Position 0 is tapped first, then position 2; the test expects the selection to end on
        // Office, and Office's WPA TKIP capabilities to give the type "WPA-PSK".
        Steps.tapRow(list, 0);
        Steps.tapRow(list, 2);
        assertEquals("Office", ((TextView) choose.findViewById(R.id.currentSelect)).getText().toString());
        click(choose, R.id.title_right_text);
        assertEquals("WPA-PSK", waitForStarted(choose, InputWifiPwdActivity.class).getStringExtra("wifiType"));
    }

    @Test
    public void unknownHotspotIsReported() throws Exception {
        homeAndHotspot();
        // In APMODE with an SSID that is not among the scan results, the screen must answer
        // no_wifi.
        InputWifiPwdActivity password = launch(InputWifiPwdActivity.class, new Intent()
                .putExtra("ssid", "HSIPC-GONE").putExtra("wifiType", "WPA2-PSK").putExtra("startMode", InputWifiPwdActivity.APMODE));
        Steps.type(password, R.id.inputpwd, "pass");
        click(password, R.id.title_right_text);
        waitFor("answer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(password.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        // No network may have been enabled, so the phone never tried to join the missing hotspot.
        assertNull(Steps.wifi().getLastEnabledNetwork());
    }
}
