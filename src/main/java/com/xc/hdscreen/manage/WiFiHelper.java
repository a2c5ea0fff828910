/*
 * Connects the device to a named Wi-Fi network off the calling thread and reports the outcome as a
 * broadcast code. conn hands each request to a single-thread executor, so requests run one after
 * another. connect checks that Wi-Fi is on and the SSID is in the scan list, drops any saved
 * network with the same SSID, adds a fresh configuration from createConfig and enables it. It then
 * polls isConnected every half second for up to twenty seconds.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Joins the phone to a Wi-Fi network (a device's hotspot or the home network). The result comes as
 * the broadcast {@link #TRY_CONNECT_ACTION}: 200 when connected, else 209 (Wi-Fi is off),
 * 210 (could not connect) or 211 (no such network in the scan results).
 */
public class WiFiHelper {

    public static final String TRY_CONNECT_ACTION = "longse.action.trywifiConnectAction";
    public static final int CONNECTED = 200;
    public static final int WIFI_DISABLED = 209;
    public static final int CONNECT_FAILED = 210;
    public static final int SSID_NOT_FOUND = 211;

    /**
     * Milliseconds: 20000 / 500 allows about 40 polls of isConnected after reconnect.
     */
    private static final long CONNECT_TIMEOUT = 20000;
    private static final long POLL_INTERVAL = 500;

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * One worker thread, so a second conn waits until the first connect returns, which can take
     * the whole timeout.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public WiFiHelper(Context context) {
        // The application context is kept when there is one, so the helper does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Joins ssid on a worker thread: an open network when pwd is empty, else with the security its
     * scan result shows.
     */
    public void conn(final String ssid, final String pwd) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null password becomes an empty one, which createConfig treats as an open
                // network.
                int code = connect(ssid, pwd == null ? "" : pwd);
                LogUtil.debugLog("WiFiHelper##conn ssid = %s, result = %d", ssid, code);
                Action.actionBroadcast(context, code, TRY_CONNECT_ACTION);
            }
        });
    }

    private int connect(String ssid, String pwd) {
        if (wifiManager == null || ssid == null) {
            return CONNECT_FAILED;
        }
        if (!wifiManager.isWifiEnabled()) {
            return WIFI_DISABLED;
        }
        ScanResult scanResult = null;
        // Only the latest scan results are searched and no new scan is started, so a network
        // missing from the last scan gives SSID_NOT_FOUND.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    scanResult = result;
                    break;
                }
            }
        }
        if (scanResult == null) {
            return SSID_NOT_FOUND;
        }
        // WifiConfiguration and WifiInfo report SSIDs wrapped in double quotes, so the name is
        // quoted once here and used for every comparison.
        String quoted = "\"" + ssid + "\"";
        if (isConnected(quoted)) {
            return CONNECTED;
        }
        // Dropping saved entries for this SSID lets the new password and security replace any
        // stored profile.
        removeConfigured(quoted);
        int netId = wifiManager.addNetwork(createConfig(quoted, pwd, scanResult.capabilities));
        // addNetwork returns -1 when the configuration is refused; enableNetwork with true also
        // disables the other saved networks.
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            return CONNECT_FAILED;
        }
        wifiManager.reconnect();
        long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
        while (System.currentTimeMillis() < end) {
            if (isConnected(quoted)) {
                return CONNECTED;
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the executor thread; the attempt is then
                // reported as failed.
                Thread.currentThread().interrupt();
                return CONNECT_FAILED;
            }
        }
        return CONNECT_FAILED;
    }

    private boolean isConnected(String quotedSsid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Accepts the SSID with or without quotes, as getSSID may return either form; association
        // must also be COMPLETED.
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED
                && (quotedSsid.equals(info.getSSID()) || quotedSsid.equals("\"" + info.getSSID() + "\""));
    }

    private void removeConfigured(String quotedSsid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (quotedSsid.equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    private WifiConfiguration createConfig(String quotedSsid, String pwd, String capabilities) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        String caps = capabilities == null ? "" : capabilities;
        // An empty password means an open network, whatever the scan capabilities say.
        if (pwd.length() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (caps.contains("WEP")) {
            // A WEP key given as text is quoted; both open and shared authentication are allowed.
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // Any other secured network, for example capabilities "[WPA2-PSK-CCMP][ESS]", is set
            // up as WPA personal with a quoted passphrase.
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }
}
