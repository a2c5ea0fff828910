/*
 * Lists nearby Wi-Fi networks filtered by the start mode, connects to the chosen one, and then
 * polls the native library for devices on the local network. Scans are started from onResume once
 * location permission is granted, or by pull-to-refresh, and their results arrive as broadcasts
 * that action() copies into data, the list the adapter shows. Tapping an open network connects
 * through WiFiHelper; tapping a secured one hands off to the password screen. A successful-connect
 * broadcast starts a background thread that polls once a second and reports through MyHandler on
 * the UI thread, which opens the bind screen for the first device found or shows a failure toast.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.WiFiHelper;
import com.xc.hdscreen.ui.adapter.WifiChooseAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索本地设备<br/>
 * 连接WiFi成功后循环获取本地设备（连续搜索60秒，每秒搜索一次）。
 */
public class SearchLocalDeviceActivity extends BaseActivity implements
		DynamicListView.DynamicListViewListener {

	/**
	 * Start mode in which only networks whose SSID starts with HSIPC or HSNVR are listed; in any
	 * other mode every other network is listed instead. It is also the mode handed to the password
	 * screen.
	 */
	public static final int APMODE = 1;
	private WifiManager mWifiManager;
	private MyHandler handler;
	/**
	 * Networks currently shown; the adapter holds this same list object, so every change here must
	 * be followed by notifyDataSetChanged.
	 */
	private List<ScanResult> data = new ArrayList<ScanResult>();
	private WiFiHelper wiFiHelper;
	private WifiChooseAdapter adapter;
	private DynamicListView localList;
	private int startMode = APMODE;
	/**
	 * Keeps the polling loop alive; volatile because it is cleared on the UI thread (back press,
	 * title button) and on the polling thread, and read by the loop.
	 */
	private volatile boolean isSearch=true;
	/**
	 * Number of finished one-second polls; the loop gives up when it reaches 60, and the handler
	 * resets it to 0 afterwards.
	 */
	private int searchTimes=0;
	// 连接手机AP是不改变系统wifi的状态
	public static final int CONNECT_WIFI_PHONE_MODE = 2;
	// 连接设备AP进行配置wifi
	public static final int CONNECT_DEVICE_WIFI_MODE = 1;
	/**
	 * Message codes the polling thread sends to MyHandler.
	 */
	public static final int SEARCHSUCCESS=10000;
	public static final int SEARCHFAILURE=10001;
	/**
	 * Devices from the latest poll; the polling thread replaces the whole list, and the handler
	 * reads its first entry on success.
	 */
	private List<LocalDevice> searchs=new ArrayList<LocalDevice>();
	/**
	 * 
	 * 进入此的模式： 1.手机连接设备AP。2.连接已有WiFi网络
	 * 
	 * @param context
	 * @param mode
	 */
	public static void startSearchLocalActivity(Context context, int mode) {
		Intent intent = new Intent(context, SearchLocalDeviceActivity.class);
		// getIntentData reads this extra back into startMode, falling back to APMODE when it is
		// absent.
		intent.putExtra("startMode", mode);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the adapter is built, because the adapter is given startMode.
		getIntentData();
		setContentView(R.layout.activity_search_local_device);
		initWedget();
		adapter = new WifiChooseAdapter(this, data, startMode);
		localList.setAdapter(adapter);
		localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted by one, so position 1 maps to data index 0. An open
				// network connects with an empty password, and the outcome comes back as a
				// broadcast handled in action().
				if (isLock(data.get(position - 1).capabilities).equals("OPEN")) {
					showProgressDialog();
					wiFiHelper.conn(data.get(position - 1).SSID, "");
				} else {
					InputWifiPwdActivity.startInputWifiAvtivity(
							SearchLocalDeviceActivity.this,
							data.get(position - 1).SSID,
							isLock(data.get(position - 1).capabilities), APMODE);
					// The password screen takes over for secured networks, so this screen closes
					// and no device search runs here.
					finish();
				}
			}

		});
	}

	/**
	 * Maps a capabilities string to a security label. WPA2 is tested before WPA because "WPA2"
	 * also contains "WPA": "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK", "[WPA-PSK-TKIP]" gives
	 * "WPA-PSK", and "[ESS]" gives "OPEN".
	 */
	private String isLock(String capabilities) {
		String isLock = "WEP";
		if (capabilities.contains("WPA2")) {
			isLock = "WPA2-PSK";
		} else if (capabilities.contains("WPA")) {
			isLock = "WPA-PSK";
		} else if (capabilities.contains("WEP")) {
			isLock = "WEP";
		} else {
			isLock = "OPEN";
		}
		return isLock;
	}

	private void getIntentData() {
		startMode = getIntent().getIntExtra("startMode", APMODE);
	}

	/**
	 * 
	 * @Description 初始化控件
	 */
	private void initWedget() {
		localList = (DynamicListView) findViewById(R.id.devicesel);
		localList.setOnRefreshListener(this);
		TitleView mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setTitle(R.string.search_device);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearch=false;
                finish();
            }
        });
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// Bound to the looper of the thread running onCreate, so handleMessage runs on the UI
		// thread and may touch views and dialogs.
		handler = new MyHandler(Looper.myLooper());
		wiFiHelper = new WiFiHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scanning needs location permission. If it was denied before, only a toast is shown, and
		// no scan starts until the permission is granted.
		if (ContextCompat.checkSelfPermission(SearchLocalDeviceActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					SearchLocalDeviceActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				ToastUtils.ToastMessage(SearchLocalDeviceActivity.this,
						getString(R.string.authorized_failed));
			} else {
				// Request code 1 is matched in onRequestPermissionsResult, which starts the scan
				// once the permission is granted.
				ActivityCompat.requestPermissions(
						SearchLocalDeviceActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						1);
			}
		} else {
			startScan();
		}
	}

	/**
	 * Appends to data without clearing it, so callers clear first. In APMODE "HSIPC_01" is kept
	 * and "HomeNet" dropped; in the other mode it is the reverse.
	 */
	private void addListed(List<ScanResult> temp) {
		if(startMode==APMODE){
			for(int i=0;i<temp.size();i++){
				if (temp.get(i).SSID.startsWith("HSIPC") || temp.get(i).SSID.startsWith("HSNVR")) {
					data.add(temp.get(i));
				}
			}
		}else{
			for(int i=0;i<temp.size();i++){
				if (!temp.get(i).SSID.startsWith("HSIPC") && !temp.get(i).SSID.startsWith("HSNVR")) {
					data.add(temp.get(i));
				}
			}
		}
	}

	/**
	 * 
	 * @Description 开启扫描
	 */
	private void startScan() {
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
            // An empty list means no results are shown yet, so a fresh scan starts and its results
            // arrive as SCAN_RESULTS_AVAILABLE_ACTION. Otherwise the list is rebuilt from the last
            // cached scan results without scanning again.
            if(data!=null && data.size()==0){
                showProgressDialog();
                mWifiManager.startScan();
            }
            else{
                if(data!=null){
                    data.clear();
                    addListed(mWifiManager.getScanResults());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
		} else {
		    // With Wi-Fi off the list is emptied so that stale networks stay hidden.
		    if(data!=null) {
                data.clear();
            }
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
			Toast.makeText(this, R.string.wifi_closed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 同意授权
				startScan();
			}
		}
	}

	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SEARCHSUCCESS:
					dismissProgressDialog();
					searchTimes=0;
					// Only the first device found is bound; any others in searchs are ignored.
					SerialBindDeivceActivity.startSerialBindDeivceActivity(SearchLocalDeviceActivity.this, searchs.get(0).getDeviceId(),1,searchs.get(0).getDeviceIp(),searchs.get(0).getDevicePort(),-1);
					finish();
					break;
				case SEARCHFAILURE:
					dismissProgressDialog();
					ToastUtils.showToast(SearchLocalDeviceActivity.this, getString(R.string.select_no_device),0);
					searchTimes=0;
					break;
				default:
				    break;
			}
		}
	}
	
	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<String>();
		actions.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		actions.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Custom broadcast carrying the connect outcome, read in action().
		actions.add("longse.action.trywifiConnectAction");
		return actions;
	}

	/**
	 * 搜索局域网设备
	 * @Description
	 */
	private void searchLocalDevices(){
		searchs.clear();
		System.out.println("777777777777777777777777777");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clears the native device list before polling, so devices from an earlier search
				// are not reported again.
				NativeMediaPlayer.JniDeleteAllLocalDevices();
				while(isSearch){
					try {
						// Sleeps before each poll, so the first poll comes one second after
						// connecting, and 60 polls take about a minute.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String deviceDetail= NativeMediaPlayer.JniGetLocalDevices();
					System.out.println("6666666666deviceDetail is "+deviceDetail);
					searchs=asyncDevice(deviceDetail);
					searchTimes++;
					if(searchs.size()>0){
						isSearch=false;
						Message msg=new Message();
						msg.what=SEARCHSUCCESS;
						handler.sendMessage(msg);
						break;
					}else{
						// After the 60th empty poll the loop stops and reports failure; until then
						// it polls again.
						if(searchTimes==60){
							isSearch=false;
							Message msg=new Message();
							msg.what=SEARCHFAILURE;
							handler.sendMessage(msg);
							break;
						}
						continue;
					}
				}
			}
		}).start();
	}

	/**
	 * 解析返回字符串
	 */
	protected List<LocalDevice> asyncDevice(String s) {
		// Expects {"devices":[{"device_id":…,"dev_local_ip":…,"dev_local_port":…}]}. Missing
		// fields become "" or 0. A parse error stops the loop but keeps the entries parsed so far,
		// so null or non-JSON input yields an empty list and polling continues.
		List<LocalDevice> localDevices=new ArrayList<>();
		try {
			JSONObject json=new JSONObject(s);
			JSONArray devices=json.getJSONArray("devices");
			for(int i=0;i<devices.length();i++){
				LocalDevice localDevice=new LocalDevice();
				JSONObject jsonDevice=devices.getJSONObject(i);
				localDevice.setDeviceId(jsonDevice.optString("device_id"));
				localDevice.setDeviceIp(jsonDevice.optString("dev_local_ip"));
				localDevice.setDevicePort(jsonDevice.optInt("dev_local_port"));
				localDevices.add(localDevice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localDevices;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the polling thread once its current sleep ends.
		isSearch=false;
	}
	@Override
	public void action(String action, Intent intent,
			BroadcastReceiver mBroadcastReceiver) {
		if (intent == null) {
			return;
		}
		// Outcome code of the connect attempt; only 200 is treated as success.
		int isNewMsg = intent.getIntExtra(
				"com.longse.freeipresultKey", -1);
		// The failure reason is stored under an extra whose key is the action string itself; -1
		// when absent, which matches no case below.
		int result = intent.getIntExtra(action, -1);
		LogUtil.debugLog("WifiChooseActivity##action = %s", action);
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			dismissProgressDialog();
			List<ScanResult> temp = mWifiManager.getScanResults();
			// An empty scan result leaves the previous list on screen.
			if(temp!=null && temp.size()>0){
				data.clear();
				addListed(temp);
				adapter.notifyDataSetChanged();
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			dismissProgressDialog();
            // When Wi-Fi comes on, a scan starts without user action.
            if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
				showProgressDialog();
				mWifiManager.startScan();
			} else {
				data.clear();
				adapter.notifyDataSetChanged();
			}
		} else if ("longse.action.trywifiConnectAction"
				.equals(action)) {
			if (isNewMsg == 200) {
				Toast.makeText(this, R.string.connect_ok, Toast.LENGTH_SHORT)
						.show();
				isSearch=true;
				searchLocalDevices();
			} else {
				dismissProgressDialog();
				switch (result) {
				case WiFiHelper.WIFI_DISABLED:
					Toast.makeText(this, R.string.wifi_closed,
							Toast.LENGTH_SHORT).show();
					break;
				case WiFiHelper.CONNECT_FAILED:
					Toast.makeText(this, R.string.connect_error,
							Toast.LENGTH_SHORT).show();
					break;
				case WiFiHelper.SSID_NOT_FOUND:
					Toast.makeText(this, R.string.no_wifi, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
				    break;
				}
			}
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView listView,
			boolean isRefreshOrMore) {
		// Only a refresh starts a scan; the list is emptied now and refilled when the scan-results
		// broadcast arrives.
		if(isRefreshOrMore){
			showProgressDialog();
			mWifiManager.startScan();
			data.clear();
			adapter.notifyDataSetChanged();
		}
		return true;
	}
}
