/*
 * Shows one device's details from a Node passed in the launch intent, and lets the user rename it,
 * regroup it, see who shares it, open its channels, delete it, toggle motion-detection alerts and
 * reach the cloud pages. onCreate binds the views and fills them from the Node's device info.
 * onResume then asks the native manager for the device settings and the controller for the
 * bound-user list. It does so only for devices that are online and whose cateId is not "1".
 * Replies arrive later as broadcast actions listed in getActions and handled in action. Results
 * from the rename, group and channel screens return through onActivityResult.
 */
package com.xc.hdscreen.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.DeviceNativeInfo;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.DeviceNativeManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceDetailsActivity";
    /**
     * Distinct request codes that onActivityResult matches to tell which launched screen is
     * returning.
     */
    private static final int CHANGE_DEVICE_NAME_REQUEST = 144;
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 1215;
    private Node node;
    private LinearLayout cloudAlbum;
    private LinearLayout cloudService;
    private ImageView isVip;
    private ImageView device_img;
    private ImageView device_online_status;
    private TextView device_serial;
    private TextView device_type;
    private TextView dev_channel;
    private TextView device_name;
    private TextView group;
    private TextView dev_share;
    private TextView warning;
    private ImageView alertCheck;
    /**
     * Set in showContent from getIfOnLine ("1" means online); it stays false when that value is
     * null. It gates the requests in onResume and the alert toggle in onClick.
     */
    private boolean isDeviceOn = false;
    /**
     * Holds the settings parsed from the getnadevpa reply. The setnadevpa reply is merged into it
     * through parseParam, so a get must have filled it before a set reply is handled.
     */
    private DeviceNativeInfo deviceData;
    /**
     * Copied from the device info in showContent; the value "1" hides sharing and blocks group
     * editing in onClick.
     */
    private String cateId;
    /**
     * Reused across toggles; only the motDetOn key is written, and each write overwrites the
     * previous value before setDeviceSetting is called.
     */
    private Map<String, Object> setDeviceParam = new HashMap<>();
    private DeviceNativeManager deviceNativeManager;
    /**
     * Replaced whole by the bound-user list reply; its size is the number dev_share shows.
     */
    private List<MemberBean> sharedData = new ArrayList<>();

    /**
     * Starts this screen with node as a serializable extra; when either argument is null it
     * silently does nothing.
     */
    public static void startDeviceDetailsActivity(Context context, Node node) {
        if (context == null || node == null) {
            return;
        }
        Intent it = new Intent(context, DeviceDetailsActivity.class);
        it.putExtra("node", node);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceNativeManager = DeviceNativeManager.getInstance();
        Intent it = getIntent();
        if (it != null && it.hasExtra("node")) {
            node = (Node) it.getSerializableExtra("node");
        }
        // The screen cannot render without a Node that has device info, so the else branch
        // finishes at once without setting any content.
        if (node != null && node.getDeviceInfo() != null) {
            setContentView(R.layout.activity_device_details);
            TitleView titleView = (TitleView) findViewById(com.facebook.R.id.title);
            titleView.setTitle(R.string.device_details);
            titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            device_img = (ImageView) findViewById(R.id.device_img);
            device_serial = (TextView) findViewById(R.id.device_serial);
            device_type = (TextView) findViewById(R.id.device_type);
            device_online_status = (ImageView) findViewById(R.id.device_online_status);
            device_name = (TextView) findViewById(R.id.device_name);
            group = (TextView) findViewById(R.id.group);
            dev_share = (TextView) findViewById(R.id.dev_share);
            dev_channel = (TextView) findViewById(R.id.dev_channel);
            isVip = (ImageView) findViewById(R.id.img_vip);
            cloudAlbum = (LinearLayout) findViewById(R.id.cloud_picture);
            cloudService = (LinearLayout) findViewById(R.id.cloud_service);
            alertCheck = (ImageView) findViewById(R.id.alert_check);
            warning = findViewById(R.id.warning_tv);
            // Every clickable row routes to this activity's onClick, which dispatches on the view
            // id.
            findViewById(R.id.device_name_layout).setOnClickListener(this);
            findViewById(R.id.group_layout).setOnClickListener(this);
            findViewById(R.id.dev_share_layout).setOnClickListener(this);
            findViewById(R.id.dev_channel_layout).setOnClickListener(this);
            findViewById(R.id.del_dev).setOnClickListener(this);
            alertCheck.setOnClickListener(this);
            cloudService.setOnClickListener(this);
            cloudAlbum.setOnClickListener(this);
            // 给warning设置下划线
            String msg = String.valueOf(warning.getText());
            // The span runs from 0 to msg.length(), so the whole warning label is underlined.
            SpannableString spannableString = new SpannableString(msg);
            spannableString.setSpan(new UnderlineSpan(), 0, msg.length(), 0);
            warning.setText(spannableString);
            warning.setOnClickListener(this);
            // openVip runs before showContent. showContent sets isDeviceOn, which onResume reads
            // next because onResume follows onCreate.
            openVip();
            showContent();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "isShareDevice" + node.getDeviceInfo().getCateId());
        // Devices with cateId "1" lose the alert row and send no requests. The others send
        // requests only while they were shown online.
        if (node.getDeviceInfo().getCateId().equals("1")) {
            findViewById(R.id.alert_rl_view).setVisibility(View.GONE);
        } else if (isDeviceOn) {
            requestDeviceInfo();
            if (node.getDeviceInfo().getEqupId() != null) {
                // action dismisses this dialog when any registered reply arrives.
                showProgressDialog();
                DeviceControllerManager.getInstance().getBindDeviceUserList(node.getDeviceInfo().getEqupId());
            }
        }
    }

    private void openVip() {
        // 设置VIP图标
        if (node.getDeviceInfo().getCateId().equals("1") || node.getDeviceInfo().getCanUseCloudStorage().equals("0")) {
            isVip.setVisibility(View.GONE);
            cloudAlbum.setVisibility(View.GONE);
            cloudService.setVisibility(View.GONE);
            findViewById(com.facebook.R.id.line1).setVisibility(View.GONE);
            findViewById(com.facebook.R.id.line3).setVisibility(View.GONE);
            findViewById(R.id.line4).setVisibility(View.GONE);
            findViewById(R.id.line5).setVisibility(View.GONE);

        } else {
            String useCloud = node.getDeviceInfo().getUseCloudStorage();
            isVip.setVisibility(useCloud.equals("1") ? View.VISIBLE : View.GONE);
            cloudAlbum.setVisibility(useCloud.equals("1") ? View.VISIBLE : View.GONE);

        }

    }

    private void showContent() {
        // Model "IPC" hides the channel row and shows fish_detail for detail type "IPC_5", or
        // ipc_detail otherwise. Any other non-null model gets nvr_detail. A null model leaves the
        // type text and the image at their layout defaults.
        String devModel = node.getDeviceInfo().getEquoModleStr();
        if (devModel != null) {
            device_type.setText(devModel);
            if ("IPC".equals(devModel)) {
                findViewById(R.id.dev_channel_layout).setVisibility(View.GONE);
                findViewById(R.id.dev_channel_view).setVisibility(View.GONE);
                if ("IPC_5".equals(node.getDeviceInfo().getDeviceDetatilType())) {
                    device_img.setImageResource(R.drawable.fish_detail);
                } else {
                    device_img.setImageResource(R.drawable.ipc_detail);
                }
            } else {
                device_img.setImageResource(R.drawable.nvr_detail);
            }
        }
        cateId = node.getDeviceInfo().getCateId();
        if (cateId.equals("1")) {
            findViewById(R.id.dev_share_layout).setVisibility(View.GONE);
            findViewById(R.id.dev_share_view).setVisibility(View.GONE);
            // INVISIBLE keeps the arrow's space, so the group row keeps its layout, whereas the
            // GONE rows above collapse.
            findViewById(R.id.group_right_arrows).setVisibility(View.INVISIBLE);
        }
        String qrCode = node.getDeviceInfo().getEqupId();
        if (qrCode != null) {
            // The serial is shown through the serial_text_format string, with equpId as its
            // argument.
            device_serial.setText(getString(R.string.serial_text_format, qrCode));
        }
        String ifOnLine = node.getDeviceInfo().getIfOnLine();
        if (ifOnLine != null) {
            if ("1".equals(ifOnLine)) {
                isDeviceOn = true;
                device_online_status.setImageResource(R.drawable.net_add_dev_state_on_3x);
            } else {
                isDeviceOn = false;
                device_online_status.setImageResource(R.drawable.net_add_dev_state_off_3x);
            }
        }
        String name = node.getDeviceInfo().getDeviceName();
        if (name != null) {
            device_name.setText(name);
        }
        String groupName = node.getDeviceInfo().getCateName();
        if (groupName != null) {
            group.setText(groupName);
        }
        // The channel count is set for every model; for IPC the row is hidden in the branch above.
        dev_channel.setText(String.valueOf(node.getDeviceInfo().getChannelSum()));
        // The alert switch stays unclickable until a settings reply arrives in action.
        alertCheck.setClickable(false);
    }

    /**
     * Mirrors parsed settings on the alert switch: image level 1 when motDetOn is on, 0 otherwise.
     * onClick later reads this level back to choose the toggle direction. A null argument leaves
     * the switch untouched.
     */
    private void loadingDevicedata(DeviceNativeInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        LogUtil.e("deviceInfo==", deviceInfo.toString());
        alertCheck.setClickable(true);
        if (deviceInfo.isMotDetOn()) {
            alertCheck.setImageLevel(1);
        } else {
            alertCheck.setImageLevel(0);
        }

    }

    private void requestDeviceInfo() {
        // Only IPC models ask for settings; the reply comes back as the getnadevpa action.
        if ("IPC".equals(node.getDeviceInfo().getEquoModleStr())) {
            deviceNativeManager.
                    getDeviceSetting(node.getDeviceInfo().getEqupId(),
                            node.getDeviceInfo().getLocalUser(),
                            node.getDeviceInfo().getLocalPwd());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //设备名修改
            case R.id.device_name_layout:
                if (node == null) {
                    return;
                }
                // Prefills the input with the name now shown, trimmed. The new name returns under
                // CHANGE_DEVICE_NAME_REQUEST.
                InputSomethingTextActivity.startInputSomethingTextActivityForResult(this,
                        getString(R.string.change_dev_name),
                        getString(R.string.change_dev_name_tips),
                        device_name.getText().toString().trim(),
                        InputSomethingTextActivity.CHANGE_DEVICE_NAME_MODE, CHANGE_DEVICE_NAME_REQUEST,
                        node.getDeviceInfo().getEqupId());
                break;
            case R.id.group_layout://修改设备分组
                if (node == null) {
                    return;
                }
                // Group editing is blocked for cateId "1", which matches the arrow hidden in
                // showContent.
                if (cateId.equals("1")) {
                    return;
                }
                Intent intent = new Intent(this, ChooseGroupActivity.class);
                intent.putExtra("group_edit_only", true);
                intent.putExtra("deviceid", node.getDeviceInfo().getEqupId());
                intent.putExtra("devicename", node.getDeviceInfo().getDeviceName());
                // The chosen group name comes back as the change_group_only extra.
                startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
                break;
            case R.id.dev_share_layout:
                //设备共享
                Intent it2 = new Intent(DeviceDetailsActivity.this, DeviceUseMemberActivity.class);
                // The share count on this screen is refreshed only by the bound-user request in
                // onResume after returning.
                it2.putExtra("equpInfo", node.getDeviceInfo());
                startActivity(it2);
                break;
            case R.id.dev_channel_layout:
                //多路通道
                if (node != null && node.getDeviceInfo() != null) {
                    // The channel screen returns an updated Node in a bundle, which is handled
                    // under CHANGE_DEVICE_CHANNEL_REQUEST.
                    ChannelListActivity.startChannelListActivity(this, node, CHANGE_DEVICE_CHANNEL_REQUEST);
                }
                break;
            case R.id.del_dev:
                if (node != null && node.getDeviceInfo() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.deleteDevice);
                    // Devices with cloud storage in use get a different confirmation message.
                    if ("1".equals(node.getDeviceInfo().getUseCloudStorage())) {

                        builder.setMessage(R.string.ensuredelete_isVIP);
                    } else {
                        builder.setMessage(R.string.ensuredelete);
                    }

                    builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The device is identified by its equpId. With a null id the dialog
                            // just closes and nothing is sent. Success comes back as the deldevice
                            // action, which refreshes the group list and finishes.
                            String qrCode = node.getDeviceInfo().getEqupId();
                            if (qrCode != null) {
                                showProgressDialog();
                                DeviceControllerManager.getInstance().breakDeviceAction(qrCode);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
                break;
            case R.id.alert_check:
                LogUtil.e(TAG + "==isDeviceOn", String.valueOf(isDeviceOn));
                if (!isDeviceOn) {
                    ToastUtils.ToastMessage(this, getString(R.string.device_is_off));
                } else if (node != null && node.getDeviceInfo() != null) {
                    showProgressDialog();
                    // The current image level drives the toggle: level 1 (on) sends motDetOn
                    // false, and any other level sends true. The image itself is not changed here;
                    // it updates only when the setnadevpa reply is merged and loadingDevicedata
                    // runs.
                    int getLevel = alertCheck.getDrawable().getLevel();
                    LogUtil.e(TAG + "-----alertCheck" + "getLevel()", String.valueOf(getLevel));
                    if (getLevel == 1) {
                        setDeviceParam.put("motDetOn", false);
                        deviceNativeManager.setDeviceSetting(node.getDeviceInfo().getEqupId(), node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(), setDeviceParam, 1);

                    } else {
                        setDeviceParam.put("motDetOn", true);
                        deviceNativeManager.setDeviceSetting(node.getDeviceInfo().getEqupId(), node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(), setDeviceParam, 1);
                    }
                }
                break;
            case R.id.cloud_service:
                // Reachable only when openVip left the cloud service row visible.
                Action.startServiceActivity(this, node.getDeviceInfo());
                break;
            case R.id.cloud_picture:
                Action.startCloudVideoActivity(this, node.getDeviceInfo().getEqupId());
                break;
            case R.id.warning_tv:
                // Tapping the warning retries the settings request behind a progress dialog.
                showProgressDialog();
                requestDeviceInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "requestCode==" + requestCode + ";;;resultCode==" + resultCode + ";;;data====" + data);
        // For every request code, a cancelled result or one without data is ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case CHANGE_DEVICE_NAME_REQUEST:
                    String res = data.getStringExtra("input_something");
                    if (res != null) {
                        device_name.setText(res);
                        // After a rename, the group device list is fetched again with the
                        // arguments 0, 0, 1.
                        GroupManager.getInstance().getGroupDevice(0, 0, 1);
                    }
                    break;
                case CHANGE_DEVICE_GROUP_REQUEST://修改分组信息
                    String name = data.getStringExtra("change_group_only");
                    if (name != null) {
                        group.setText(name);
                    }
                    break;
                case CHANGE_DEVICE_CHANNEL_REQUEST://重命名多路通道
                    Bundle bundle = data.getBundleExtra("change_channel_name");
                    if (bundle == null) {
                        return;
                    }
                    // The returned Node replaces the field, so later reads of device info use the
                    // channel screen's copy; the views already shown are not redrawn.
                    node = (Node) bundle.getSerializable("node");
                    break;

            }
        }

    }

    @Override
    public List<String> getActions() {
        // Action names this screen listens for; each one is dispatched in action below.
        List<String> actions = new ArrayList<>();
        //获取绑定设备用户列表
        actions.add("com.longse.freeip.getbinddeviceuserlistaction");
        actions.add("com.longse.freeip.deldevice");
        actions.add("com.longse.freeip.getsessionsuccess");
        actions.add("com.longse.freeip.checkwechatorder");
        actions.add("com.longse.freeip.getnadevpa");
        actions.add("com.longse.freeip.setnadevpa");
        return actions;
    }

    @Override
    public void action(String action, Intent data, BroadcastReceiver receiver) {
        super.action(action, data, receiver);
        // Every reply dismisses the progress dialog first, whatever its result.
        dismissProgressDialog();

        // Only 200, 404 and 601 are branched on; any other value, including the default -1, is
        // only logged. code is read under the action name itself and is used only for logging.
        int result = data.getIntExtra("com.longse.freeipresultKey", -1);
        int code = data.getIntExtra(action, -1);
        LogUtil.debugLog("devicedetails##action = %s , result = %d,code = %d",
                action, result, code);
        if (result == 200) {
            LogUtil.debugLog("devicedetails##action = %s , success action" +
                            " result = %d,code = %d",
                    action, result, code);
            if ("com.longse.freeip.getbinddeviceuserlistaction".equals(action)) {
                Bundle bundle = data.getBundleExtra(
                        "responseDatakey");
                if (bundle != null) {
                    // The bundle's entry is cast to a member list. For example, three members show
                    // "3".
                    sharedData = (List<MemberBean>) bundle.getSerializable(
                            "responseDatakey");
                }
                if (sharedData != null) {
                    dev_share.setText(String.valueOf(sharedData.size()));
                }

            } else if ("com.longse.freeip.deldevice".equals(action)) {
                LogUtil.debugLog("devicedetails##action = %s , del device action" +
                                " result = %d,code = %d",
                        action, result, code);
                GroupManager.getInstance().getGroupDevice(0, 0, 1);
                finish();
            } else if ("com.longse.freeip.checkwechatorder".equals(action)) {
                Bundle bundle = data.getBundleExtra(
                        "responseDatakey");
                if (bundle != null) {
                    // A useCloud of "1" shows the badge, and other values use INVISIBLE rather
                    // than the GONE used in openVip. The value is stored back on the node even
                    // when it is null.
                    String isUse = (String) bundle.getSerializable("useCloud");
                    if (isUse != null) {
                        isVip.setVisibility(isUse.equals("1") ? View.VISIBLE : View.INVISIBLE);
                    }
                    node.getDeviceInfo().setUseCloudStorage(isUse);
                }

            } else if (action.equals("com.longse.freeip.getnadevpa")) {
                dismissProgressDialog();
                Bundle bundle = data.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    String deviceJson = bundle.getString("responseDatakey");
                    if (deviceJson == null) {
                        return;
                    }
                    // Parses the full settings JSON and updates the switch. For IPC it then shows
                    // the alert row only when the raw JSON contains the text motDetOn.
                    deviceData = DeviceNativeInfo.parse(deviceJson);
                    LogUtil.e(TAG, "请求设备信息" + deviceJson);
                    loadingDevicedata(deviceData);
                    if ("IPC".equals(node.getDeviceInfo().getEquoModleStr())) {
                        // 判断当前设备是否支持移动侦测功能
                        if (deviceJson.contains("motDetOn")) {
                            findViewById(R.id.alert_rl).setVisibility(View.VISIBLE);
                            alertCheck.setClickable(true);
                        }
                    }
                }
            } else if (action.equals("com.longse.freeip.getsessionsuccess")) {
                // Once a session is established, the settings are requested again.
                requestDeviceInfo();
            } else if (action.equals("com.longse.freeip.setnadevpa")) {
                LogUtil.e("设置设备成功");
                dismissProgressDialog();
                Bundle bundle = data.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    String deviceJson = bundle.getString("responseDatakey");
                    if (deviceJson == null) {
                        return;
                    }
                    LogUtil.e(TAG, "deviceSetJson" + deviceJson);
                    LogUtil.e(TAG, "设置设备" + deviceData.toString());
                    // parseParam merges the set reply into the existing deviceData, so an earlier
                    // getnadevpa must have filled it.
                    deviceData = deviceData.parseParam(deviceJson);
                    loadingDevicedata(deviceData);
                }

            }

        } else if (result == 404) {
            LogUtil.debugLog("devicedetails##action = %s , error result = %d," +
                            "code = %d",
                    action, result, code);
            if ("com.longse.freeip.deldevice".equals(action)) {
                Bundle bundle = data.getBundleExtra(
                        "responseDatakey");
                if (bundle != null) {
                    // The payload goes through String.valueOf, so a null payload shows the text
                    // "null".
                    ToastUtils.ToastMessage(this,
                            String.valueOf(bundle.getSerializable("responseDatakey")));
                }
            } else if ("com.longse.freeip.getnadevpa".equals(action)) {
                dismissProgressDialog();
                // A failed settings read leaves the IPC alert switch unclickable.
                if ("IPC".equals(node.getDeviceInfo().getEquoModleStr())) {
                    alertCheck.setClickable(false);
                }
            } else if ("com.longse.freeip.setnadevpa".equals(action)) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.operateFaile));
            }

        } else if (result == 601) {
            // 601 only shows the generic system error toast.
            ToastUtils.ToastMessage(this, getString(R.string.system_error));
        }
    }
}
