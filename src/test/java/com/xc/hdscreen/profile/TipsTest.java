/*
 * Walks the Wi-Fi setup from the password screen, through the reset tips, to the device search.
 * onWifi first fakes a phone that is connected to a WPA2 network through Robolectric's WifiManager
 * and WifiInfo shadows. The ssid and wifiType extras, plus the password typed on the first screen,
 * must arrive on the intent that starts SearchDeviceActivity.
 */
package com.xc.hdscreen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.InputWifiPwdActivity;
import com.xc.hdscreen.ui.activity.SearchDeviceActivity;
import com.xc.hdscreen.ui.activity.TipsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

/** A27: the reset tips between the Wi-Fi password and the device search. */
public class TipsTest extends AppTestBase {

    @Test
    public void tipsLeadToTheSearchWithTheWifi() throws Exception {
        // The phone is put on the network before the input screen is launched, so the screen finds
        // the connection when it starts.
        onWifi("HomeNet");
        Intent input = new Intent(RuntimeEnvironment.getApplication(), InputWifiPwdActivity.class)
                .putExtra("ssid", "HomeNet").putExtra("wifiType", "WPA2").putExtra("startMode", InputWifiPwdActivity.KEYMODE);
        InputWifiPwdActivity wifi = launch(InputWifiPwdActivity.class, input);
        Profile.type(wifi, R.id.inputpwd, "home-secret");
        click(wifi, R.id.title_right_text);
        TipsActivity tips = launch(TipsActivity.class, waitForStarted(wifi, TipsActivity.class));
        assertEquals(tips.getString(R.string.reset_device), Profile.text(tips, R.id.title_text));
        click(tips, R.id.nextSearch);
        // The tips screen passes on ssid, wifiType and the typed password as the "pwd" extra, and
        // finishes itself once the search starts.
        Intent search = waitForStarted(tips, SearchDeviceActivity.class);
        assertEquals("HomeNet", search.getStringExtra("ssid"));
        assertEquals("home-secret", search.getStringExtra("pwd"));
        assertEquals("WPA2", search.getStringExtra("wifiType"));
        assertTrue(tips.isFinishing());
    }

    /** The phone is on the given Wi-Fi network. */
    private static void onWifi(String ssid) {
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        // A WPA2 capabilities string on the scan result, matching the wifiType extra the test
        // sends.
        network.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(manager).setScanResults(Collections.singletonList(network));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports a connected SSID wrapped in double quotes, so the fake does the same.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        // The COMPLETED supplicant state marks the association as finished, so the phone counts as
        // connected and not just connecting.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(manager).setConnectionInfo(info);
    }
}
