/*
 * Lets the user pick a Wi-Fi network for a device and sends that network's SSID, password and
 * encryption type to the device through the native player library. Scan results fill a
 * pull-to-refresh list, and tapping a row stores the SSID and its derived encryption type. The
 * next-step button validates the choice and sends a cmd_set_param request on a worker thread.
 * Native replies reach MyHandler on the main looper, where a successful set_param makes the phone
 * join the same network. When a try-connect broadcast reports status 200, a delayed message opens
 * AddDeviceEditActivity with the device credentials.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.WiFiHelper;
import com.xc.hdscreen.ui.adapter.WifiChooseAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.JniRequestUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectWifiActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{
    private WifiManager mWifiManager;
    private DynamicListView wifiList;
    private List<ScanResult> data=new ArrayList<>();
    private WifiChooseAdapter adapter;
    private EditText selectWifi,selectPwd;
    /**
     * An empty string means no network has been chosen yet, and checkInputOrSelect blocks sending
     * while it stays empty.
     */
    private String selectSSID = "";
    /**
     * Holds one of the four strings returned by isLock. "OPEN" hides the password row and skips
     * the password check.
     */
    private String selectWifiType = "";
    private WiFiHelper wiFiHelper;
    private NativeMediaPlayer nativeMediaPlayer;
    private MyHandler handler;
    private String device_local_ip = "";
    private String deviceId = "";
    private int device_local_port = 0;
    private LinearLayout selecdpwdLin;
    private String accountStr = "";
    private String passwordStr = "";
    private String verify = "";
    /**
     * Set whenever this screen starts a scan, so the next scan-results broadcast knows to close
     * the progress dialog it opened.
     */
    private boolean isScanSelf = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set, so the device id, address and credentials are
        // in place before any click can send them.
        getIntentData();
        setContentView(R.layout.activity_select_wifi);

        initWedget();

        // The adapter wraps the same data list, so later clear or addListed calls followed by
        // notifyDataSetChanged update the rows in place.
        adapter = new WifiChooseAdapter(this, data, 2);
        wifiList.setAdapter(adapter);
        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of the data list, so position 1 reads data[0].
                selectSSID = data.get(position - 1).SSID;
                selectWifiType = isLock(data.get(position - 1).capabilities);
                selectWifi.setText(selectSSID);
                // Open networks need no password, so the password row is hidden. Any other type
                // shows it.
                if(selectWifiType.equals("OPEN")){
                    selecdpwdLin.setVisibility(View.GONE);
                }else{
                    selecdpwdLin.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Runs on a worker thread. The Wi-Fi fields go in as a nested JSON string under "staWifiInfo",
     * not as a nested map. The device login is the account the user typed earlier.
     */
    private void sentLocalInfoToDevice(String device_id,String ip,int port){
        // The SSID comes from the tapped row, while the password is read from the field at send
        // time with surrounding spaces trimmed.
        String ssid = selectSSID;
        String pwd = selectPwd.getText().toString().trim();
        Map<String, Object> tempstaWifiInfo = new HashMap<String, Object>();
        tempstaWifiInfo.put("ssid", ssid);
        tempstaWifiInfo.put("password", pwd);
        tempstaWifiInfo.put("encodeType", selectWifiType);
        Map<String, Object> tempmap = new HashMap<String, Object>();
        tempmap.put("cmd", "cmd_set_param");
        tempmap.put("staWifiInfo", JniRequestUtils.getPostJSONParma(tempstaWifiInfo));
        tempmap.put("dev_local_ip", ip);
        tempmap.put("dev_local_port", port);
        tempmap.put("device_id", device_id);
        tempmap.put("dev_username", accountStr);
        tempmap.put("dev_passwd", passwordStr);
        // Channel id and channel are both fixed at 0.
        tempmap.put("channel_id", 0);
        tempmap.put("channel", 0);

        // The reply is not returned here. It arrives later as a 7827 message on MyHandler.
        NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(device_id, JniRequestUtils.getRequestToJni(tempmap));
        System.out.println(".... deviceid = " + device_id);
    }
    private void getIntentData(){
        Intent intentData = getIntent();
        // Keys must match those put by SerialBindDeivceActivity. A missing port falls back to 0,
        // and a missing string extra leaves its field null.
        device_local_ip  = intentData.getStringExtra("localIp");
        deviceId = intentData.getStringExtra("deviceId");
        device_local_port = intentData.getIntExtra("localPort",0);
        accountStr = intentData.getStringExtra("device_username");
        passwordStr = intentData.getStringExtra("device_password");
        verify = intentData.getStringExtra("verify");

    }
    //返回网络的加密方式
    private String isLock(String capabilities ) {
        if (capabilities.contains("WPA2")) {
            return "WPA2-PSK";
        } else if (capabilities.contains("WPA")) {
            return "WPA-PSK";
        } else if (capabilities.contains("WEP")) {
            return "WEP";//网络加密方式
        } else {
            return "OPEN";//未加密
        }
    }
    private void initWedget() {
        TitleView titleView = (TitleView)findViewById(R.id.title);
        titleView.setTitle(R.string.wifi_select);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.next_step);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a valid choice opens the progress dialog. The send runs off the main
                // thread, and the dialog stays open until a native reply or a connect broadcast
                // closes it.
                if(checkInputOrSelect()){
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sentLocalInfoToDevice(deviceId,device_local_ip,device_local_port);
                        }
                    }).start();


                }
            }
        });
        wifiList = (DynamicListView) findViewById(R.id.wifirooterlist);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiList.setOnRefreshListener(this);
        selectWifi = (EditText)findViewById(R.id.rooterwifiSelect);
        selectPwd = (EditText)findViewById(R.id.rooterpwdinput);
        // The SSID field only displays the tapped network and cannot be typed into.
        selectWifi.setEnabled(false);
        selecdpwdLin = (LinearLayout)findViewById(R.id.selecdpwdLin);
        wiFiHelper = new WiFiHelper(this);
        // Called from onCreate, so this is the main looper and handleMessage runs on the UI
        // thread, where it may touch views.
        handler=new MyHandler(Looper.myLooper());
        // The player is built with this handler so that native responses are posted to MyHandler.
        nativeMediaPlayer = new NativeMediaPlayer(handler);
    }
    private boolean checkInputOrSelect(){
        if(selectSSID.equals("")){
            ToastUtils.showToast(SelectWifiActivity.this, getString(R.string.please_select), Toast.LENGTH_SHORT);
            return false;
        }
        // A password is required for every type except OPEN, so an open network passes with an
        // empty field.
        if(!selectWifiType.equals("OPEN")){
            if(selectPwd.getText().toString().trim().equals("")){
                ToastUtils.showToast(SelectWifiActivity.this, getString(R.string.input_wifi_pwd), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }
    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isTopRefresh) {
        // Only a pull-down refresh scans. The list is emptied at once and refilled by the
        // scan-results broadcast. Load-more does nothing, and true is returned in both cases.
        if (isTopRefresh) {
            showProgressDialog();

            mWifiManager.startScan();
            isScanSelf = true;

            data.clear();
            adapter.notifyDataSetChanged();
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();

        // With Wi-Fi off, the list is emptied rather than left showing stale networks.
        if(mWifiManager.getWifiState()!= WifiManager.WIFI_STATE_ENABLED){
            if(data != null) {
                data.clear();
            }
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(this, R.string.wifi_closed,Toast.LENGTH_SHORT).show();
        }else {
            if(data!=null) {
                // An empty list means nothing has been shown yet, so a fresh scan is started.
                // Otherwise the list is rebuilt from the system's last cached results without
                // scanning.
                if(data.size()==0){
                    showProgressDialog();
                    mWifiManager.startScan();
                    isScanSelf = true;
                }else {
                    data.clear();
                    addListed(mWifiManager.getScanResults());
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                }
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

                // Sent by the delayed thread after a try-connect broadcast with status 200. It
                // forwards the same device id and credentials to AddDeviceEditActivity and closes
                // this screen.
                case 1777:
                    dismissProgressDialog();
                    Intent jintent=new Intent(SelectWifiActivity.this,AddDeviceEditActivity.class);
                    jintent.putExtra("deviceid", deviceId);
                    jintent.putExtra("device_username", accountStr);
                    jintent.putExtra("device_password", passwordStr);
                    jintent.putExtra("verify", verify);
                    startActivity(jintent);
                    finish();
                    break;
                case 7827:
                    // msg.obj is expected to carry the parsed native response for this message
                    // code.
                    JniResponseBean jniResponseBean = (JniResponseBean) msg.obj;

                    if(jniResponseBean.getType().equals("session_status")) {
                        // A session_status of 0 sends the same cmd_set_param request again on a
                        // new worker thread. Codes 6 and 402 are reported as a bad device username
                        // or password, and any other code as a failed connection.
                        if(jniResponseBean.getResponseCode()==0) {
                            Runnable runnable = new Runnable(){
                                @Override
                                public void run() {
                                    sentLocalInfoToDevice(deviceId,device_local_ip,device_local_port);
                                }
                            };
                            new Thread(runnable).start();
                        }
                        else if (jniResponseBean.getResponseCode() == 6 || jniResponseBean.getResponseCode() == 402) {
                            SelectWifiActivity.this.dismissProgressDialog();
                            Toast.makeText(SelectWifiActivity.this, getString(R.string.username_error), Toast.LENGTH_SHORT).show();
                        } else {
                            SelectWifiActivity.this.dismissProgressDialog();
                            Toast.makeText(SelectWifiActivity.this, getString(R.string.device_conn_failure), Toast.LENGTH_SHORT).show();
                        }
                    }else if(jniResponseBean.getType().equals("set_param")){
                        // set_param replies use the same code meanings as session_status above.
                        if(jniResponseBean.getResponseCode()==0) {
                            LogUtil.debugLog(".... deviceid = 0111111==="+jniResponseBean);
                            // Code 0 for set_param makes the phone itself join the chosen network
                            // with the same password.
                            String connectWifi = selectSSID;
                            String wifiPassword = selectPwd.getText().toString().trim();
                            // This branch does not close the progress dialog. It is closed in
                            // action by a failed try-connect broadcast, or by message 1777.
                            wiFiHelper.conn(connectWifi, wifiPassword);
                        }
                        else if (jniResponseBean.getResponseCode() == 6 || jniResponseBean.getResponseCode() == 402) {
                            SelectWifiActivity.this.dismissProgressDialog();
                            Toast.makeText(SelectWifiActivity.this, getString(R.string.username_error), Toast.LENGTH_SHORT).show();
                        } else {
                            SelectWifiActivity.this.dismissProgressDialog();
                            Toast.makeText(SelectWifiActivity.this, getString(R.string.device_conn_failure), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                	
            }
        }
    }
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//扫描更新
        actions.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // A custom action whose status and result extras are read in the last branch of action.
        actions.add("longse.action.trywifiConnectAction");
        return actions;
    }

    /**
     * Appends without clearing, so callers must empty data first. Networks whose SSID starts with
     * HSIPC or HSNVR are left out: "HSIPC_1234" is skipped while "Home" is kept.
     */
    private void addListed(List<ScanResult> infos) {
        for (int i = 0; i < infos.size(); i++) {
            ScanResult scanResult = infos.get(i);
            if(scanResult.SSID.startsWith("HSIPC")||scanResult.SSID.startsWith("HSNVR")){
                continue;
            }
            data.add(infos.get(i));
        }
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        LogUtil.debugLog("WifiChooseActivity##action = %s", action);
        if(intent==null)return;
        // Both extras are read for every action but used only in the try-connect branch.
        // action_result uses the action name itself as its key.
        int status = intent.getIntExtra("com.longse.freeipresultKey", -1);
        int action_result = intent.getIntExtra(action, -1);
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            LogUtil.debugLog("WifiChooseActivity##action =1111111111111 %s", action);
            // Only a scan started here closes the dialog. The list is kept unchanged when the
            // result is null or empty.
            if(isScanSelf) {
                dismissProgressDialog();
                isScanSelf = false;
            }
            List<ScanResult> infos = mWifiManager.getScanResults();//获取扫描结果
            if(infos != null && infos.size() > 0) {
                // 刷新界面
                data.clear();
                addListed(infos);
                adapter.notifyDataSetChanged();

            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            dismissProgressDialog();
            LogUtil.debugLog("WifiChooseActivity##action =22222222222 %s", action);
            // Enabling Wi-Fi starts a new scan. Any other state, including a missing extra read as
            // 0, clears the list.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if(WifiManager.WIFI_STATE_ENABLED == wifiState){
                showProgressDialog();
                mWifiManager.startScan();
                isScanSelf = true;
            }else{
                data.clear();
                adapter.notifyDataSetChanged();
            }
        }else if("longse.action.trywifiConnectAction".equals(action)){

            // The 1 s sleep runs on a plain thread so the UI is not blocked, and the handler then
            // moves to the next screen on the main thread.
            if(status==200){
                Toast.makeText(SelectWifiActivity.this, R.string.connect_ok, Toast.LENGTH_SHORT).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.what = 1777;
                        handler.sendMessage(msg);
                    }
                }).start();
            }else {
                dismissProgressDialog();
                LogUtil.debugLog("WifiChooseActivity##action =3333333333 %s", action);
                // Result codes other than the three listed show no message, though the dialog has
                // still been closed.
                switch (action_result) {
                    case WiFiHelper.WIFI_DISABLED:
                        Toast.makeText(this, R.string.wifi_closed,Toast.LENGTH_SHORT).show();
                        break;
                    case WiFiHelper.CONNECT_FAILED:
                        Toast.makeText(this, R.string.connect_error,Toast.LENGTH_SHORT).show();
                        break;
                    case WiFiHelper.SSID_NOT_FOUND:
                        Toast.makeText(this, R.string.no_wifi,Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        }

    }
}
