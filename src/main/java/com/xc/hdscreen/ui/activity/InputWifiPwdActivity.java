/*
 * Collects the password for a chosen Wi-Fi network, asks WiFiHelper to join it, and reacts to the
 * broadcast results that arrive through action(). On a successful join in key mode, the SSID,
 * password and wifiType go on to TipsActivity. In AP mode, a background thread polls the native
 * layer once a second for local devices, up to 60 passes. The first device found is checked
 * through DeviceControllerManager, and the later check-device broadcast opens
 * SerialBindDeivceActivity. The searchs list, isSearch flag and searchTimes counter are shared
 * between the polling thread, MyHandler and action().
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.WiFiHelper;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.JniRequestUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputWifiPwdActivity extends BaseActivity {

    //加密类型key模式
    public static final int KEYMODE=2;
    //加密类型AP模式
    public static final int APMODE=1;
    /**
     * Message codes the polling thread sends to MyHandler to report the outcome of a search.
     */
    public static final int SEARCHSUCCESS=10000;
    public static final int SEARCHFAILURE=10001;
    private String ssid="";
    private String wifiType="";
    /**
     * Defaults to AP mode, which is also the fallback when the intent carries no startMode extra.
     */
    private int startMode=APMODE;
    private TextView showSSID;
    private EditText inputPwd;
    private WiFiHelper wiFiHelper;
    private MyHandler handler;
    /**
     * Replaced by a new list on each poll of the background thread, then read on the main thread;
     * only index 0 is ever used as the found device.
     */
    private List<LocalDevice> searchs=new ArrayList<LocalDevice>();
    /**
     * Volatile because the main thread clears it (title back button, onBackPressed) while the
     * polling thread reads it; clearing it stops the loop at its next check.
     */
    private volatile boolean isSearch=true;
    /**
     * Counts poll passes and is reset to 0 only in MyHandler, after either outcome, so the next
     * search starts its 60-pass limit from zero.
     */
    private int searchTimes=0;


    /**
     * The three extras set here are the ones getIntentData reads back in onCreate.
     */
    public static void startInputWifiAvtivity(Context context,String ssid,String wifiType,int startMode){
        Intent intent=new Intent(context,InputWifiPwdActivity.class);
        intent.putExtra("ssid",ssid);
        intent.putExtra("wifiType",wifiType);
        intent.putExtra("startMode",startMode);
        System.out.print("wifiType is "+wifiType);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout. activity_input_wifi_pwd);
        TitleView titleView= (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.input_psw);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running device search before the screen closes.
                isSearch=false;
                finish();
            }
        });
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.add);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a password of only spaces counts as empty and is
                // rejected.
                String pwd=inputPwd.getText().toString().trim();
                if(checkInputPwd(pwd)) {
                    showProgressDialog();
                    // The outcome arrives later as the trywifiConnectAction broadcast, and the
                    // progress dialog stays up until action() or MyHandler dismisses it.
                    wiFiHelper.conn(ssid, pwd);
                }
            }
        });
        // Creates wiFiHelper and handler; the click listeners above only use them when tapped, so
        // building them after the listeners is enough.
        initWdget();
    }

    private boolean checkInputPwd(String pwd){
        if(pwd.equals("")){
            ToastUtils.showToast(this, getResources().getString(R.string.input_psw), android.widget.Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Packs the SSID, password, encode type and the device's local IP, port and id into a
     * cmd_set_param request, converts it with JniRequestUtils and sends it through the native
     * layer addressed by device id.
     */
    private void sentLocalInfoToDevice(LocalDevice localDevice,String pwd){
        Map map=new HashMap<String, Object>();
        map.put("cmd","cmd_set_param");
        map.put("ssid",ssid);
        map.put("password",pwd);
        map.put("encodeType",wifiType);
        map.put("dev_local_ip",localDevice.getDeviceIp());
        map.put("dev_local_port",localDevice.getDevicePort());
        map.put("device_id",localDevice.getDeviceId());
        NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(localDevice.getDeviceId(),JniRequestUtils.getRequestToJni(map));
        System.out.println(".... deviceid = "+localDevice.getDeviceId());
    }

    private void getIntentData(){
        Intent intent=getIntent();
        ssid=intent.getStringExtra("ssid");
        wifiType= intent.getStringExtra("wifiType");
        // A missing startMode falls back to APMODE, while missing string extras leave ssid and
        // wifiType null.
        startMode=intent.getIntExtra("startMode",APMODE);
    }
    private  void initWdget(){
        showSSID= (TextView) findViewById(R.id.showssid);
        inputPwd= (EditText) findViewById(R.id.inputpwd);
        showSSID.setText(getResources().getString(R.string.input_first)+"\""+ssid+"\""+getResources().getString(R.string.input_sec));
        wiFiHelper=new WiFiHelper(this);
        // Binds the handler to the looper of the thread running onCreate, the main thread, so
        // handleMessage can touch the UI.
        handler=new MyHandler(Looper.myLooper());
    }

    /**
     * Broadcast actions that the base activity routes to action().
     */
    @Override
    public List<String> getActions() {
        List<String> actionList=new ArrayList<String>();
        actionList.add("longse.action.trywifiConnectAction");
        actionList.add("com.longse.freeip.actionCheckDevice");
        return actionList;
    }
    private void searchLocalDevices(){
        searchs.clear();
        System.out.println("777777777777777777777777777");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceDetail;
                // Empties the native device list first, so only devices seen after the Wi-Fi join
                // are counted.
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                while (isSearch){
                    try {
                        // One-second wait before each poll; with the 60-pass cap the search gives
                        // up after about a minute. An interrupt is only logged and polling goes
                        // on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    deviceDetail=NativeMediaPlayer.JniGetLocalDevices();
                    System.out.println("6666666666deviceDetail is "+deviceDetail);
                    // asyncDevice yields an empty list for an unreadable reply, so such a pass
                    // simply counts toward the limit.
                    searchs=asyncDevice(deviceDetail);
                    searchTimes++;
                    if(searchs.size()>0){
                        isSearch=false;
                        Message message=new Message();
                        message.what=SEARCHSUCCESS;
                        handler.sendMessage(message);
                        break;
                    }else if(searchTimes==60){
                        isSearch=false;
                        Message message=new Message();
                        message.what=SEARCHFAILURE;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }).start();

    }
    /**
     * Parses a JSON object whose devices array holds device_id, dev_local_ip and dev_local_port
     * per item; missing fields become "" or 0. Any exception, such as a null string or no devices
     * array, is logged and the devices parsed before it are returned, possibly none.
     */
    protected List<LocalDevice> asyncDevice(String deviceDatail) {
        List<LocalDevice> deviceDetails = new ArrayList<>();
        try {
            JSONObject json =new JSONObject(deviceDatail);
            JSONArray jsonArray = json.getJSONArray("devices");
            for (int i = 0; i < jsonArray.length(); i++) {
                LocalDevice localDevice = new LocalDevice();
                JSONObject item = jsonArray.getJSONObject(i);
                localDevice.setDeviceId(item.optString("device_id"));
                localDevice.setDeviceIp(item.optString("dev_local_ip"));
                localDevice.setDevicePort(item.optInt("dev_local_port"));
                deviceDetails.add(localDevice);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceDetails;
    }
    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.debugLog("DeviceSettingWifiActivity##action = %s",action);
        if(intent==null)
            return;
        // result is the status code, while resultValue is read under the action name itself and
        // carries a WiFiHelper reason code; both default to -1.
        int result=intent.getIntExtra("com.longse.freeipresultKey",-1);
        int resultValue=intent.getIntExtra(action,-1);
        if("longse.action.trywifiConnectAction".equals(action)){
            if (result== 200){
                Toast.makeText(this,R.string.connect_ok,Toast.LENGTH_SHORT).show();
                // In AP mode the progress dialog stays up through the device search and the device
                // check that follows.
                if(startMode==APMODE){//如果是AP模式，需要本地搜索设备
                    isSearch=true;
                    searchLocalDevices();
                }else{//如果是key模式，直接跳到设备扫描界面
                    dismissProgressDialog();
                    TipsActivity.startTipsActivity(this,ssid,inputPwd.getText().toString().trim(),wifiType);
                    finish();
                }
            }else{
                dismissProgressDialog();
                // A reason code other than the three below dismisses the dialog without any toast.
                switch (resultValue){
                    case WiFiHelper.WIFI_DISABLED:
                        Toast.makeText(this,R.string.wifi_closed,Toast.LENGTH_SHORT).show();
                        break;
                    case WiFiHelper.CONNECT_FAILED:
                        Toast.makeText(this,R.string.connect_error,Toast.LENGTH_SHORT).show();
                        break;
                    case WiFiHelper.SSID_NOT_FOUND:
                        Toast.makeText(this,R.string.no_wifi,Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }else if("com.longse.freeip.actionCheckDevice".equals(action)){
            // Reply to the checkDevice call made in MyHandler; it relies on searchs still holding
            // the device found by the search.
            if (result == 200) {
                dismissProgressDialog();
                if(!TextUtils.isEmpty(searchs.get(0).getDeviceIp())){
                    Bundle responseData=intent.getBundleExtra("responseDatakey");
                    if(responseData!=null){
                        // The bundle holds a Boolean under the same key; the last argument passed
                        // on is 0 for a bound device and -1 otherwise.
                        boolean isBind= (Boolean) responseData.getSerializable("responseDatakey");
                        if(isBind){//已绑定
                            SerialBindDeivceActivity.startSerialBindDeivceActivity(this,searchs.get(0).getDeviceId(),APMODE,searchs.get(0).getDeviceIp(),searchs.get(0).getDevicePort(),0);
                        } else {//下一步
                            SerialBindDeivceActivity.startSerialBindDeivceActivity(this, searchs.get(0).getDeviceId(), APMODE, searchs.get(0).getDeviceIp(), searchs.get(0).getDevicePort(), -1);
                        }
                        finish();
                    }
                }

            } else if(result == 401){
                dismissProgressDialog();
                Bundle responseData=intent.getBundleExtra("responseDatakey");
                if(responseData!=null){
                    ToastUtils.ToastMessage(this,String .valueOf(responseData.getSerializable("responseDatakey")));
                }
            }else{
                dismissProgressDialog();
                ToastUtils.ToastMessage(this,getString(R.string.intent_or_web));
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the polling loop when the user backs out.
        isSearch=false;
    }

    /**
     * A non-static inner class, so it reads searchs and calls the activity's dialog methods
     * directly.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper mainLooper) {
            super(mainLooper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SEARCHSUCCESS:
                    searchTimes=0;
                    // Sends the first found device to checkDevice; its answer returns as the
                    // actionCheckDevice broadcast, so the dialog is left showing.
                    DeviceControllerManager.getInstance().checkDevice(searchs.get(0).getDeviceId());
                    break;
                case SEARCHFAILURE:
                    // On timeout the dialog is closed and the user is told no device was found.
                    dismissProgressDialog();
                    ToastUtils.showToast(InputWifiPwdActivity.this,getString(R.string.select_no_device), android.widget.Toast.LENGTH_SHORT);
                    searchTimes=0;
                    break;

            }
        }
    }
}
