/*
 * Lets the user name a device and place it in a group, then registers it with the app server in
 * one of two modes chosen by the "tag" extra. With tag 1 a shared device is bound through
 * DeviceControllerManager. The outcome arrives as broadcasts handled in action(), which chains a
 * rename call after a successful bind. Otherwise the group list is fetched and the group with id
 * "0" becomes the default; commit then starts bindDevice, whose success message triggers
 * sendDevice2Group. Network callbacks run on worker threads and report back only by posting
 * message codes to the handler, which updates views, dismisses the progress dialog and finishes
 * the activity.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for InputSomethingTextActivity; onActivityResult copies the returned name into
     * the device name view only when this code comes back with RESULT_OK.
     */
    private static final  int REQUEST_INPUT_DEVICE_NAME = 638;

    private String deviceName;
    private String deviceId;
    private TextView deviceNameTextView;
    private TextView groupNameTextView;
    /**
     * Message codes posted to the handler. DEVICENOTEXIST, DEVICEBINDERROR and
     * DEVICEBIND_MSG_ERROR dismiss the progress dialog and report a failure, while DEVICENOTBIND
     * starts bindDevice and leaves the dialog showing.
     */
    private static final int DEVICENOTEXIST = 1746;
    private static final int DEVICENOTBIND = 1748;
    private static final int DEVICEBINDERROR = 2649;
    private static final int DEVICEBIND_MSG_ERROR = 2651;
    /**
     * Group-list outcome codes; the OK branch fills in the default group name, the error branch
     * shows a toast.
     */
    private final int GET_GROUP_LIST_OK = 200;
    private final int GET_GROUP_LIST_ERROR = 404;
    /**
     * Group items parsed by getGroupList, in server order, handed to ChooseGroupActivity as a
     * serializable list; entries are appended to it, never replaced.
     */
    private List<CateItem> deviceList = new ArrayList<CateItem>();
    private final int ADD_DEVICE_TO_GROUP_OK = 201;
    private final int ADD_DEVICE_TO_GROUP_ERROR = 405;
    /**
     * Default group, the entry whose trimmed cate_id is "0". It stays null when no such entry is
     * found, and then the non-shared commit returns without doing anything.
     */
    private CateItem cateItem;
    /**
     * Device login name from the "device_username" extra, sent as local_user by bindDevice and
     * forwarded to ChooseGroupActivity.
     */
    private String device_verify = "";
    /**
     * Read from the "deviceId" extra, separate from deviceId, which comes from "deviceid"; in
     * shared mode it must hold three ';'-separated parts.
     */
    private String deviceID;
    private String verify = "";
    private String device_password = "";
    private TextView editDeviceName;

    /**
     * Created during field initialisation, so it is tied to the looper of the thread that builds
     * the activity; worker threads post here so that view and dialog changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEVICENOTEXIST:
                    dismissProgressDialog();
                    DialogUtil.showDialogWithPositivBnt(getString(R.string.bindFaile), getString(R.string.notexist), getString(R.string.positive), AddDeviceEditActivity.this);
                    break;
                // Connection and server failures only dismiss the dialog and show a toast.
                case 7515:
                    dismissProgressDialog();
                    ToastUtils.showToast(AddDeviceEditActivity.this, getResources().getString(R.string.connError), 0);
                    break;
                case 7514:
                    dismissProgressDialog();
                    ToastUtils.showToast(AddDeviceEditActivity.this, getResources().getString(R.string.serverWrong), 0);
                    break;
                case 1008:
                    // device bound, now store its name and group
                    sendDevice2Group();
                    break;
                case DEVICENOTBIND:
                    bindDevice();
                    break;
                case DEVICEBINDERROR:
                    dismissProgressDialog();
                    ToastUtils.showToast(AddDeviceEditActivity.this, getString(R.string.bind_error), 0);
                    break;
                case GET_GROUP_LIST_OK:
                    dismissProgressDialog();
                    if(cateItem != null){
                        groupNameTextView.setText(cateItem.cateName);
                    }
                    break;
                case GET_GROUP_LIST_ERROR:
                    dismissProgressDialog();
                    ToastUtils.showToast(AddDeviceEditActivity.this, getResources().getString(R.string.get_group_error), 0);
                    break;
                case ADD_DEVICE_TO_GROUP_OK:
                    dismissProgressDialog();
                    ToastUtils.showToast(AddDeviceEditActivity.this, getResources().getString(R.string.addsucc), 0);
                    // Sets both the "can" and "candevicelist" flags in the "canupdate"
                    // preferences; commit() writes them synchronously before the activity
                    // finishes.
                    SharedPreferences sp = AddDeviceEditActivity.this.getSharedPreferences("canupdate",0);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("can",true);
                    edit.putBoolean("candevicelist",true);
                    edit.commit();
                    // Requests a fresh group device list before the screen closes.
                    GroupManager.getInstance().getGroupDevice(0,0,1);
                    AddDeviceEditActivity.this.finish();
                    break;
                case ADD_DEVICE_TO_GROUP_ERROR:
                    dismissProgressDialog();
                    ToastUtils.showToast(AddDeviceEditActivity.this, getResources().getString(R.string.set_group_error), 0);
                    break;

                case DEVICEBIND_MSG_ERROR:
                    dismissProgressDialog();
                    ToastUtils.showToast(AddDeviceEditActivity.this, (String)msg.obj, 0);
                    break;
            }
        }
    };
    /**
     * Parts of deviceID after splitting on ';'. device[0] is reused in action() once the shared
     * bind succeeds, so it must be set before that broadcast arrives.
     */
    private String[] device;
    private DeviceControllerManager deviceControllerManager;

    /**
     * Posts the device id and its local credentials to the bind endpoint on a new thread. A
     * response with code 0 posts 1008, which runs sendDevice2Group, and any other code posts the
     * server's message. A parse failure, a missing "msg" or an HTTP error posts DEVICEBINDERROR.
     */
    private void bindDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("device_id", deviceId);
                map.put("local_user", device_verify);
                map.put("local_pwd", device_password);
                map.put("verify", verify);
                HttpInferaceFactory.getPostResponse("https://www.appserver.example/as/device/bindDevice", map, new HttpInferaceFactory.postCallBack() {
                    @Override
                    public void responseSuccess(String data) {
                        try {
                            JSONObject result = new JSONObject(data);
                            int code = result.getInt("code");
                            if (code == 0) {
                                Log.e("devbind", "11");
                                Message msg = new Message();
                                msg.what = 1008;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                // msg.obj carries the server's "msg" text shown in the toast.
                                msg.what = DEVICEBIND_MSG_ERROR;
                                // getString throws when "msg" is absent, so the catch below sends
                                // DEVICEBINDERROR instead and this message is never posted.
                                msg.obj = result.getString("msg");
                                Log.e("devbind", "22//" + msg.obj);
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Log.e("devbind", "33//");
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = DEVICEBINDERROR;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void responseError(int code) {
                        Log.e("devbind", "44//" + code);
                        Message msg = new Message();
                        msg.what = DEVICEBINDERROR;
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Second step after a successful bind: sends the device id, the chosen group id and the name
     * read at commit time. A request starts only when deviceId and deviceNameString are non-empty
     * and a group is set; otherwise no message is posted at all.
     */
    private void sendDevice2Group(){
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceNameString) && cateItem != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Read on the worker thread; cateItem was checked non-null before this thread
                    // started.
                    String cateIdString = cateItem.getCateId();
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("device_id",deviceId);
                    map.put("cate_id",cateIdString);
                    map.put("device_name",deviceNameString);
                    HttpInferaceFactory.getPostResponse("https://www.appserver.example/as/device/setDeviceNameAndType", map, new HttpInferaceFactory.postCallBack() {
                        @Override
                        public void responseSuccess(String data) {
                            try {
                                JSONObject result = new JSONObject(data);
                                int code = result.getInt("code");
                                if (code == 0) {
                                    // Code 0 is the only success; any other code, bad JSON or an
                                    // HTTP error all lead to ADD_DEVICE_TO_GROUP_ERROR.
                                    handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
                                } else {
                                    handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                            }
                        }

                        @Override
                        public void responseError(int code) {
                            handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * 1 selects shared-device mode; any other value, including the -1 default when the extra is
     * missing, selects the rename and group mode.
     */
    private int tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_edit_layout);
        // Intent extras are read before initView, because initView branches on tag.
        getData();
        deviceControllerManager = DeviceControllerManager.getInstance();
        initView();
    }

    /**
     * Copies the launch extras into fields; a missing string extra sets its field to null,
     * replacing the "" initial values.
     */
    private void getData(){
        Intent i = getIntent();
        if(i != null){
            deviceId = i.getStringExtra("deviceid");
            device_verify = i.getStringExtra("device_username");
            device_password = i.getStringExtra("device_password");
            verify = i.getStringExtra("verify");
            deviceID = i.getStringExtra("deviceId");
            tag = i.getIntExtra("tag",-1);
        }
    }
    /**
     * Sets up the two layouts. In shared mode the name is typed into editDeviceName and the group
     * row is hidden. Otherwise the name is shown read-only, the group row is visible and the group
     * list is fetched at once to find the default group.
     */
    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.title);
        if (tag==1){
            titleView.setTitle(R.string.add_device);
            
        }else {
            titleView.setTitle(R.string.remarke_group);
        }
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceNameTextView = (TextView) findViewById(R.id.dev_name);
        editDeviceName = (TextView) findViewById(R.id.edit_device_name);
        groupNameTextView = (TextView) findViewById(R.id.group_name);
        findViewById(R.id.device_name_layout).setOnClickListener(this);
        findViewById(R.id.group_layout).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        if (tag==1){
            deviceNameTextView.setVisibility(View.GONE);
            editDeviceName.setVisibility(View.VISIBLE);
            findViewById(R.id.right_img_arrow).setVisibility(View.INVISIBLE);
            findViewById(R.id.group_layout).setVisibility(View.GONE);
        }else {
            deviceNameTextView.setVisibility(View.VISIBLE);
            editDeviceName.setVisibility(View.GONE);
            findViewById(R.id.right_img_arrow).setVisibility(View.INVISIBLE);
            findViewById(R.id.group_layout).setVisibility(View.VISIBLE);
            getGroupList();
        }
    }

    /**
     * Shared-mode commit. With a non-empty trimmed name, it splits deviceID on ';' and binds only
     * when exactly three parts result: "a;b;c" gives bindSharedDevice("a","b","c"). "a;b;" gives
     * two parts, because split drops trailing empty strings, so nothing is sent and no dialog
     * appears. The bind result arrives later in action().
     */
    private void addShareDevice(){
        deviceName = editDeviceName.getText().toString().trim();
        if (TextUtils.isEmpty(deviceName)){
            ToastUtils.ToastMessage(this,getString(R.string.input_remark));
            return;
        }
        if (deviceID.contains(";")){
            device = deviceID.split(";");
            LogUtil.e("device.length",String.valueOf(device.length));
            if (device.length == 3){
                showProgressDialog();
                deviceControllerManager.bindSharedDevice(device[0],device[1],device[2]);
            }
        }
    }
    /**
     * Shows the progress dialog, then posts an empty form to the group-list endpoint on a worker
     * thread; GET_GROUP_LIST_OK or GET_GROUP_LIST_ERROR dismisses the dialog.
     */
    public void getGroupList() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                HttpInferaceFactory.getPostResponse("https://www.appserver.example/as/deviceCate/getFenZuList", map, new HttpInferaceFactory.postCallBack() {
                    @Override
                    public void responseSuccess(String data) {

                        try {
                            JSONObject result = new JSONObject(data);
                            int code = result.getInt("code");
                            if (code == 0) {
                                // optJSONArray returns null when "data" is missing; length() then
                                // throws and the catch reports GET_GROUP_LIST_ERROR.
                                JSONArray jsonArray = result.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cateObj = jsonArray.getJSONObject(i);
                                    CateItem cateItem = new CateItem();
                                    // optString yields "" for a missing key, so such an entry can
                                    // never match "0".
                                    cateItem.cateId = cateObj.optString("cate_id");
                                    cateItem.cateName = cateObj.optString("cate_name");
                                    deviceList.add(cateItem);
                                    // If several entries have id "0", the last one in the array
                                    // becomes the default.
                                    if(cateItem.cateId.trim().equals("0")){
                                        AddDeviceEditActivity.this.cateItem = cateItem;
                                    }
                                }
                                handler.sendEmptyMessage(GET_GROUP_LIST_OK);
                            } else {
                                handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
                        }
                    }

                    @Override
                    public void responseError(int code) {
                        handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
                    }
                });
            }
        }).start();
    }
    /**
     * Raises only the "candevicelist" flag in the "canupdate" preferences. It is called at commit
     * before the name check and before binding, so the flag is set even when binding later fails.
     */
    private void setChangeGroup() {
        SharedPreferences sp = this.getSharedPreferences("canupdate", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("candevicelist", true);
        edit.commit();
    }

    /**
     * Name read from deviceNameTextView at click time; worker threads read it later in
     * sendDevice2Group.
     */
    private String deviceNameString;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_name_layout:
                // The name row does nothing in shared mode, where the name is typed directly.
                if (tag == 1){
                    return;
                }else {
                    String string = getString(R.string.input_dev_name);
                    InputSomethingTextActivity.startInputSomethingTextActivityForResult(this,getString(R.string.create_dev_name_title),string,"",InputSomethingTextActivity.INPUT_DEVICE_NAME_MODE,REQUEST_INPUT_DEVICE_NAME);
                    break;
                }


            case R.id.group_layout:
                deviceNameString = deviceNameTextView.getText().toString();
                if (deviceNameString != null && !TextUtils.isEmpty(deviceNameString)) {
                    // Hands the group list, device id, name and credentials to ChooseGroupActivity
                    // and finishes this screen, so nothing here waits for a result from it.
                    Intent intent = new Intent(AddDeviceEditActivity.this, ChooseGroupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cateitemList", (Serializable) deviceList);
                    intent.putExtras(bundle);
                    intent.putExtra("deviceid",deviceId);
                    intent.putExtra("devicename",deviceNameString);
                    intent.putExtra("device_verfy",device_verify);
                    intent.putExtra("device_password",device_password);
                    intent.putExtra("verify",verify);
                    startActivity(intent);
                    AddDeviceEditActivity.this.finish();

                } else {
                    Toast.makeText(this, R.string.input_dev_name, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.commit:
                if (tag == 1){
                    addShareDevice();
                }else {
                    // The non-shared commit needs the default group from getGroupList; without it
                    // the click returns silently.
                    if (cateItem == null) {
                        return;
                    }
                    setChangeGroup();
                    deviceNameString = deviceNameTextView.getText().toString();
                    if (deviceNameString != null && !TextUtils.isEmpty(deviceNameString)) {
                        showProgressDialog();
                        // Starts the chain bindDevice, then 1008, then sendDevice2Group; the
                        // progress dialog stays up until one of their handler messages dismisses
                        // it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bindDevice();
                            }
                        }).start();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.input_device_name_toast), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a one-second pause on a worker thread, posts DEVICENOTBIND, whose handler branch
     * starts bindDevice from the handler's thread.
     */
    private void CheckDeviceStatus(final String deviceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = DEVICENOTBIND;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {

 // An empty returned name is ignored, so the previous text remains.
 if (requestCode == REQUEST_INPUT_DEVICE_NAME) {
                String inputDeviceName = data.getStringExtra("input_something");
                if (!TextUtils.isEmpty(inputDeviceName)){
                    deviceNameTextView.setText(inputDeviceName);
                }
            }
        }
    }

    /**
     * Broadcast action strings returned to the base class; action() branches on the same two
     * strings.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.setdevicenameandtypeaction");
        actions.add("com.longse.freeip.bindsharedeviceaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.e("device   action",action);
        int state = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (state) {
            case 200:
                switch (action) {
                    case "com.longse.freeip.setdevicenameandtypeaction":
                        dismissProgressDialog();
                        ToastUtils.ToastMessage(this,getString(R.string.add_device_success));
                        // finish() only schedules closing, so the group refresh on the next line
                        // still runs.
                        finish();
                        GroupManager.getInstance().getGroupDevice(0,0,1);
                        break;
                    case "com.longse.freeip.bindsharedeviceaction":
                        // A successful shared bind chains the rename with device[0] and the typed
                        // name; the dialog stays up until the setdevicenameandtype broadcast
                        // arrives.
                        deviceControllerManager.setDeviceNameAndTypeAction(device[0],"1",deviceName);
                        break;
                }
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this,getString(R.string.intent_or_web));
                break;
            case 401:
                switch (action) {
                    case "com.longse.freeip.setdevicenameandtypeaction":
                        dismissProgressDialog();
                        ToastUtils.ToastMessage(this,getString(R.string.intent_or_web));
                        break;
                    case "com.longse.freeip.bindsharedeviceaction":
                        dismissProgressDialog();
                        // The error text is read from a bundle stored under the same key it is
                        // read from; without the bundle the dialog is dismissed but no message is
                        // shown.
                        Bundle bundle = intent.getBundleExtra("responseDatakey");
                        if (bundle != null) {
                            LogUtil.e("device   bundle0 groupList",String.valueOf(bundle.getSerializable("responseDatakey")));
                            String error = (String) bundle.getSerializable("responseDatakey");
                            LogUtil.e("bindSharedDeviceActionbindSharedDeviceAction==",error);
                            ToastUtils.ToastMessage(this,error);
                            return;
                        }
                        break;
                }
                break;
        }
    }
}
