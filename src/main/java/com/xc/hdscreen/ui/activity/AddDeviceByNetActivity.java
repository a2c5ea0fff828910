/*
 * Lists nearby Wi-Fi networks in a pull-to-refresh view so the user can pick one and continue to
 * the password screen. onCreate fills the selected name, signal icon and security type from the
 * currently connected network, and tapping a row replaces them with that scan result's values.
 * Scans start in onResume once location permission is granted, on a pull-to-refresh, or when Wi-Fi
 * turns on. Their results come back through action(), which refills data through addListed
 * filtered by startMode. The next-step button forwards the selected SSID and security type, then
 * closes this screen.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.adapter.WifiChooseAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi 配网第一步:选择wifi 状态
 *
 */
public class AddDeviceByNetActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {

    private WifiChooseAdapter adapter;
    private DynamicListView mListView;
    /**
     * Shared with the adapter; it is cleared and refilled in place and never reassigned, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<ScanResult> data = new ArrayList<ScanResult>();
    private WifiManager mWifiManager;
    /**
     * Read from the intent in onCreate before the adapter is built; it decides which SSIDs
     * addListed keeps.
     */
    private int startMode = -1;
    public static final int CONNECT_DEVICE_WIFI_MODE = 1; // 连接带摄像头的设备的wifi列表
    public static final int CONNECT_WIFI_PHONE_MODE = 2; // 连接手机的wifi列表

    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;
    private TextView currentSel;
    private ImageView wifiStrong;
    /**
     * Security label handed to the next screen; it stays "" until a matching saved config is found
     * or a row is tapped.
     */
    private String currWifiType = "";
    /**
     * Puts one of the mode constants under "startMode"; getIntentData reads it back with a default
     * of 2.
     */
    public static void startConnActivity(Context context, int startMode) {
        Intent intent = new Intent(context, AddDeviceByNetActivity.class);
        intent.putExtra("startMode", startMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is created, because the adapter receives startMode.
        getIntentData();
        setContentView(R.layout.activity_add_device_by_net);
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.wifi_select);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceByNetActivity.this.finish();
            }
        });
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.next_step);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择下一步跳转到wifi密码的界面
                InputWifiPwdActivity.startInputWifiAvtivity(AddDeviceByNetActivity.this, currentSel.getText().toString().trim(), currWifiType, 2);
                finish();
            }
        });
        mListView = (DynamicListView) findViewById(R.id.device_list_view);
        mListView.setOnRefreshListener(this);
        currentSel = (TextView) findViewById(R.id.currentSelect);
        wifiStrong = (ImageView) findViewById(R.id.wifistrong);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        adapter = new WifiChooseAdapter(this, data, startMode);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                // Position 0 is not a data row, so position n maps to data[n-1]; for example,
                // tapping position 3 selects data.get(2).
                if (position > 0 && data != null) {
                    ScanResult selResult = data.get(position - 1);
                    setStrongImg(wifiStrong, selResult.level);
                    String name = selResult.SSID;
                    currentSel.setText(name);
                    currWifiType = isLock(selResult.capabilities);
                }
            }
        });

        WifiInfo info = mWifiManager.getConnectionInfo();
        // With no current connection, the screen starts with nothing selected and currWifiType set
        // to "".
        if (info == null || info.getNetworkId() == -1) return;
        // getSSID wraps the name in double quotes, so the first and last characters are dropped.
        currentSel.setText(info.getSSID().substring(1, info.getSSID().length() - 1));
        setStrongImg(wifiStrong, info.getRssi());
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) return;
        // Security comes from the saved configuration whose SSID (quotes removed) and network id
        // both match the connection; if several match, the last one wins.
        for (WifiConfiguration config : configs) {
            String name = config.SSID.replace("\"", "");
            if (info.getSSID().replace("\"", "").equals(name) && info.getNetworkId() == config.networkId) {
                currWifiType = getSecurity(config);
                android.util.Log.e("river", "当前网络安全性：" + currWifiType);
            }
        }
    }

    /**
     * Checks key management in a fixed order: WPA_PSK gives "WPA-PSK", WPA_EAP or IEEE8021X gives
     * "WPA2-PSK", a WEP key in slot 0 gives "WEP", and anything else gives "OPEN".
     */
    static String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA-PSK";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
            config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "WPA2-PSK";
        }
        if (config.wepKeys[0] != null) {
            return "WEP";
        }
        return("OPEN");
    }

    /**
     * Buckets RSSI in dBm: above -55 is strong, above -85 is medium, and anything lower is weak;
     * for example, -60 is medium and -90 is weak.
     */
    private void setStrongImg(ImageView imageView, int rssi) {
        if (rssi > -55) {
            imageView.setImageResource(R.drawable.icon_wifi_power);
        } else if (rssi > -85) {
            imageView.setImageResource(R.drawable.icon_wifi_medium);
        } else {
            imageView.setImageResource(R.drawable.icon_wifi_weak);
        }
    }

    /**
     * Classifies a scan result's capabilities string. "WPA2" is tested before "WPA" because every
     * WPA2 string also contains "WPA"; for example, "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK".
     */
    private String isLock(String string) {
        if (string.contains("WPA2")) {
            return "WPA2-PSK";
        } else if (string.contains("WPA")) {
            return "WPA-PSK";
        } else if (string.contains("WEP"))
            return "WEP";
        else
            return "OPEN";
    }

    private void getIntentData() {
        // A missing extra defaults to 2, which is CONNECT_WIFI_PHONE_MODE.
        startMode = getIntent().getIntExtra("startMode", 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning requires fine location permission, and request code 1 is matched in
        // onRequestPermissionsResult. When a rationale should be shown, only a toast appears and
        // no request is made, so no scan happens on this resume.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission
                                .ACCESS_FINE_LOCATION}, 1);
            } else {
                ToastUtils.ToastMessage(AddDeviceByNetActivity.this, getString(R.string.authorized_failed));
            }
        } else {
            startScan();
        }

    }

    /**
     * With Wi-Fi off, the list is emptied. With Wi-Fi on and an empty list, a new scan starts and
     * its results arrive later in action(). With a non-empty list, the last cached scan results
     * are reloaded at once without a new scan.
     */
    private void startScan() {
        if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            if (data != null) {
                data.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(AddDeviceByNetActivity.this, R.string.wifi_closed, Toast.LENGTH_SHORT).show();
        } else {
            if (data != null) {
                if (data.size() == 0) {
                    showProgressDialog();
                    mWifiManager.startScan();
                } else {
                    data.clear();
                    addListed(mWifiManager.getScanResults());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    /**
     * Broadcast actions this screen asks for; each one received is delivered to action().
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        actions.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return actions;
    }

    /**
     * Appends without clearing, so callers clear data first. Device mode keeps only SSIDs starting
     * with HSIPC or HSNVR, and any other mode keeps every other SSID.
     */
    private void addListed(List<ScanResult> scanResults) {
        if (startMode == CONNECT_DEVICE_WIFI_MODE) {
            for (int i = 0; i < scanResults.size(); i++) {
                if (scanResults.get(i).SSID.startsWith("HSIPC") ||
                        scanResults.get(i).SSID.startsWith("HSNVR")) {
                    data.add(scanResults.get(i));
                }
            }
        } else {
            for (int i = 0; i < scanResults.size(); i++) {
                if (!scanResults.get(i).SSID.startsWith("HSIPC") &&
                        !scanResults.get(i).SSID.startsWith("HSNVR")) {
                    data.add(scanResults.get(i));
                }
            }
        }
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver registeredReceiver) {
        // Any received action closes the progress dialog, including Wi-Fi state changes.
        dismissProgressDialog();
        LogUtil.debugLog("WifiChooseActivity##action = %s", action);
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            // A null or empty result leaves the current list in place instead of clearing it.
            if (scanResults != null && scanResults.size() > 0) {
                data.clear();
                addListed(scanResults);
                adapter.notifyDataSetChanged();
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // The default 0 is not WIFI_STATE_ENABLED, so a missing extra is treated like any
            // non-enabled state and clears the list.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (WifiManager.WIFI_STATE_ENABLED == state) {
                showProgressDialog();
                mWifiManager.startScan();
            } else {
                data.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
        if (isRefresh) {
            showProgressDialog();
            mWifiManager.startScan();
            data.clear();
            adapter.notifyDataSetChanged();
        }
        return true;
    }

}
