/*
 * Sends Wi-Fi credentials to nearby devices through the native wifi-link calls and polls for the
 * local devices that answer. onCreate reads the ssid, password and Wi-Fi type, starts the waiting
 * animation, creates a handler on the current looper and starts a background search thread. The
 * thread sends, waits 500 ms and reads the device JSON, round after round. It posts success on the
 * first round that yields at least one device, and failure on round 120. The handler then either
 * opens the bind page for the first device or shows a toast; in both cases it stops the native
 * sending and finishes. The isSearch flag is shared by the thread, the handler and onDestroy.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 搜索局域网设备页面
 */

public class SearchDeviceActivity extends BaseActivity {
    private static final String TAG = "SearchDeviceActivity";
    /**
     * Created in onCreate before the thread starts, so the thread never posts to a null handler.
     */
    private  MyHandler handler;
    /**
     * Message codes the search thread posts to the handler; they only need to differ from each
     * other.
     */
    private  final static int SEARCHSUCCESS = 170619;
    private  final static int SEARCHFAILURE = 170620;
    private String ssid = "";
    private String wifiPwd = "";
    private String wifiType = "";
    /**
     * Read by the loop on the background thread and cleared by the thread, the handler or
     * onDestroy. Because it is volatile, a false written on the main thread is seen at the loop's
     * next check.
     */
    private volatile boolean isSearch = true;
    /**
     * Goes up by one each round. With at least 500 ms per round, 120 rounds give about a minute
     * before failure.
     */
    private int searchTimes = 0;//用来记录每次搜索的次数

    private AnimationDrawable animationDrawable;
    private ImageView animationIV;

    /**
     * 启动搜索设备页面
     */
    public static void startSearchActivity(Context context, String ssid, String wifiPwd, String wifiType) {
        Intent intent = new Intent(context, SearchDeviceActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("pwd", wifiPwd);
        intent.putExtra("wifiType", wifiType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set. Any missing extra replaces its empty-string
        // default with null.
        getIntentdata();
        setContentView(R.layout.activity_search_device);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.device_setting_title);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        animationIV = (ImageView) findViewById(R.id.anmination);
        // The ImageView's drawable must be an AnimationDrawable, otherwise this cast throws.
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();
        // Looper.myLooper() in onCreate is the main looper, so handleMessage runs on the UI thread
        // and can start activities and show toasts.
        handler=new MyHandler(Looper.myLooper());
        startSearchDevice();
    }

    private void getIntentdata() {
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        wifiPwd = intent.getStringExtra("pwd");
        wifiType = intent.getStringExtra("wifiType");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();//找到动画的控件
        animationDrawable.stop();
        // Clearing the flag ends the loop after its current round. Stopping and closing the native
        // sender keeps it from sending once the page is gone.
        isSearch = false;
        NativeMediaPlayer.JniWifiLinkSendStop();
        NativeMediaPlayer.JniWifiLinkSendClose();
        searchTimes = 0;
    }

    /**
     * 正在搜索设备
     */
    private void startSearchDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //清空搜索列表的所有数据
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                while (isSearch) {
                    // Open and start are called again in every round, not once before the loop.
                    NativeMediaPlayer.JniWifiLinkSendOpen(ssid, wifiPwd, wifiType);
                    NativeMediaPlayer.JniWifiLinkSendStart();
                    try {
                        // The pause gives devices time to answer before the list is read. An
                        // interrupt only prints the stack trace and the loop carries on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    searchTimes++;
                    String json = NativeMediaPlayer.JniGetLocalDevices();
                    LogUtil.d(TAG, "search result = " + json);

                    // A null result, or one that parses to no devices, simply leads to another
                    // round.
                    if (json != null) {
                        List<LocalDevice> allEqups = searchDevices(json);
                        if (allEqups.size() > 0) {
                            Message msg=new Message();
                            msg.what=SEARCHSUCCESS;
                            msg.obj=json;
                            handler.sendMessage(msg);
                            // The raw JSON is posted, not the parsed list, so the handler parses
                            // it again on the UI thread.
                            isSearch = false;
                        }
                    }
                    // On the 120th round failure is posted and the loop ends.
                    if(searchTimes == 120){
                        Message msg = new Message();
                        msg.what = SEARCHFAILURE;
                        handler.sendMessage(msg);
                        isSearch = false;
                    }

                }

            }
        }).start();
    }

    /**
     * 解析设备json字符串
     */
    private List<LocalDevice> searchDevices(String json) {

        // Any exception, such as malformed JSON or a missing "devices" array, is caught. The
        // devices parsed up to that point are returned, which may be none.
        List<LocalDevice> devList = new ArrayList<LocalDevice>();
        try {
            JSONObject deviceInfo = new JSONObject(json);
            JSONArray devices = deviceInfo.getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                LocalDevice device = new LocalDevice();
                // The result of parse replaces the new instance, so whatever parse returns is what
                // gets added.
                device = device.parse(devices.getJSONObject(i));
                devList.add(device);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devList;
    }

    class MyHandler extends Handler{
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SEARCHSUCCESS:
                    List<LocalDevice> allEqups = searchDevices((String)msg.obj);
                    // Both branches do the same thing: open the bind page for the first device
                    // with the fixed arguments 2, "", 0 and -1. The list is not empty here,
                    // because the thread posts only JSON that already parsed to at least one
                    // device.
                    if (allEqups.size() == 1) {
                        SerialBindDeivceActivity.startSerialBindDeivceActivity(SearchDeviceActivity.this,
                                allEqups.get(0).getDeviceId(), 2,
                                "", 0,-1);
                        isSearch = false;
                        NativeMediaPlayer.JniWifiLinkSendStop();
                        NativeMediaPlayer.JniWifiLinkSendClose();
                        finish();
                    } else {
                        SerialBindDeivceActivity.startSerialBindDeivceActivity(SearchDeviceActivity.this,
                                allEqups.get(0).getDeviceId(), 2,
                                "", 0, -1);
                        isSearch = false;
                        NativeMediaPlayer.JniWifiLinkSendStop();
                        NativeMediaPlayer.JniWifiLinkSendClose();
                        finish();
                    }
                    break;
                case SEARCHFAILURE:
                    // After the toast, the counter is reset and the native sender is stopped and
                    // closed before the page finishes.
                    ToastUtils.showToast(SearchDeviceActivity.this, getResources().getString(R.string.search_failure), Toast.LENGTH_LONG);
                    isSearch = false;
                    searchTimes = 0;
                    NativeMediaPlayer.JniWifiLinkSendStop();
                    NativeMediaPlayer.JniWifiLinkSendClose();
                    finish();
                    break;
            }
        }
    }

}
