/*
 * Adds a directly addressed IPC, DVR or NVR device to the local database, or edits or deletes an
 * existing one. The "type" extra picks the mode: NormalEnter gives an add form with type tabs, and
 * any other value shows the edit title with a delete action, with the "content" extra supplying
 * the RtspDeviceInfo. chooseType sets deviceType and the look of the tabs, and a TextWatcher on
 * the channel field caps the entered value according to that type. Saving goes through validate,
 * which checks the form and then either inserts a new record with a random UUID after a duplicate
 * address/port check, or updates the passed record in place.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.UUID;

public class DirectAddDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The mode is read from the "type" extra in initView and is -1 when the extra is absent. The
     * title compares it with NormalEnter while validate compares it with EditDevice, so -1 gets
     * the edit title but the add save path.
     */
    private int TYPE_CLASS = -1;

    public static final int NormalEnter = 1;
    public static final int EditDevice = 2;
    private Context context;
    private TitleView directAddDeviceTitle;
    private EditText deviceName;
    private EditText deviceAddress;
    private EditText deviceRtsp;
    private EditText deviceUsername;
    private EditText devicePsw;
    private EditText deviceChannelNumber;
    private TextView saveBtn;
    private TextView addIpc, addDvr, addXvr;
    //设备类型
    private String deviceType;
    /**
     * The record is built by validate for the add path only; the edit path writes into changeInfo
     * instead.
     */
    private RtspDeviceInfo info;
    //选中的通道数
    private int selectedChannel = 4;
    //设备数据库操作对象
    private DAO dao;
    //用于更改信息的设备对象
    private RtspDeviceInfo changeInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_add_device);
        context = this;
        dao = new DAO(this);
        // initView must run first, since it reads the extras into TYPE_CLASS and changeInfo, which
        // the branch below depends on.
        initView();

        if (TYPE_CLASS == NormalEnter) {//正常进入界面
            chooseType(1);
            //初始deviceType为IPC类型
        } else if (changeInfo != null) {
            //设置设备类型
            if (changeInfo.getDeviceType().equals("IPC")) {//显示IPC类型
                chooseType(1);
            } else if (changeInfo.getDeviceType().equals("DVR")) {//显示dvr类型
                chooseType(2);
            } else {//显示NVR类型
                chooseType(3);
            }
            // chooseType runs before the fields are filled, so its default channel count ("1" or
            // "4") is overwritten by the stored value, and deviceType is already set when the
            // channel watcher checks that value; e.g. a stored DVR with 40 channels is cleared at
            // once.
            deviceChannelNumber.setText(String.valueOf(changeInfo.getDeviceChannels()));
            deviceAddress.setText(changeInfo.getDeviceIp());
            deviceName.setText(changeInfo.getDeviceName());
            deviceRtsp.setText(String.valueOf(changeInfo.getDevicePort()));
            // This restores the stored type string itself, which differs from the tab's "NVR" when
            // the stored type is neither IPC nor DVR.
            deviceType = changeInfo.getDeviceType();
            deviceUsername.setText(changeInfo.getUserName());
            devicePsw.setText(changeInfo.getUserPwd());

        }

    }


    private void initView() {
        Intent intent = getIntent();
        //获取传进来的信息类型
        TYPE_CLASS = intent.getIntExtra("type", -1);
        //获取传进来的设备对象
        changeInfo = (RtspDeviceInfo) intent.getSerializableExtra("content");

        directAddDeviceTitle = findViewById(R.id.direct_add_device_title);

        // Only NormalEnter gets the add title; every other value, including a missing extra, gets
        // the edit title and a delete text on the right.
        if (TYPE_CLASS == NormalEnter) {//正常进入界面，则只设置标题
            directAddDeviceTitle.setTitle(R.string.add_direct_device);
        } else {//编辑界面，可以编辑
            directAddDeviceTitle.setTitle(R.string.change_info);
            //设置标题右文字
            directAddDeviceTitle.setTitleRightText(R.string.delete);
        }

        directAddDeviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //设置按钮的点击事件（用于删除设备）
        directAddDeviceTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When editing, the record is deleted by its UUID, and the screen closes
                // afterwards in every case.
                if (changeInfo != null && dao != null) {
                    dao.deleteDevice(changeInfo.getUuid());
                } else {
                    finish();
                }
                finish();

            }
        });
        deviceName = findViewById(R.id.device_name);
        deviceAddress = findViewById(R.id.device_address);
        deviceRtsp = findViewById(R.id.device_rtsp);
        deviceUsername = findViewById(R.id.device_username);
        devicePsw = findViewById(R.id.device_psw);
        deviceChannelNumber = findViewById(R.id.device_channel_number);
        saveBtn = findViewById(R.id.save_btn);
        addIpc = findViewById(R.id.add_ipc);
        addDvr = findViewById(R.id.add_dvr);
        addXvr = findViewById(R.id.add_xvr);
        deviceChannelNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty trimmed text is skipped, which also covers the watcher firing again on the
                // setText("") calls below.
                String string = editable.toString().trim();
                if (!string.equals("")) {
                    // While no type has been chosen, any non-empty channel entry closes the
                    // screen.
                    if (deviceType == null) {
                        finish();
                    } else if (deviceType.equals("DVR")) {
                        // The limit is 32 channels for DVR and 64 for NVR. IPC has no check
                        // because chooseType fixes it at "1" and blocks touch focus. Non-numeric
                        // text counts as exceeding, so "40" on DVR or "4a" on NVR clears the field
                        // and toasts the limit.
                        if (exceedsChannels(string, 32)) {
                            deviceChannelNumber.setText("");
                            ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 32));
                        }
                    } else if (deviceType.equals("NVR")) {
                        if (exceedsChannels(string, 64)) {
                            deviceChannelNumber.setText("");
                            ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 64));
                        }
                    }
                }
            }
        });
        addDvr.setOnClickListener(this);
        addIpc.setOnClickListener(this);
        addXvr.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_ipc:
                // The type tabs only respond in add mode, so an edited device keeps the type it
                // was loaded with.
                if (TYPE_CLASS == NormalEnter) {
                    chooseType(1);
                }
                break;
            case R.id.add_dvr:
                if (TYPE_CLASS == NormalEnter) {
                    chooseType(2);
                }
                break;
            case R.id.add_xvr:
                if (TYPE_CLASS == NormalEnter) {
                    chooseType(3);
                }
                break;
            case R.id.save_btn:

                validate();
                break;
        }
    }

    /**
     * 设置文本颜色、背景颜色、画面等
     *
     * @param type
     */
    private void chooseType(int type) {
        // Each case highlights the chosen tab in white with no background and greys the other two.
        // IPC fixes the channel field at "1" and turns off touch focus, while DVR and NVR allow
        // editing with a default of "4". DVR also switches the port hint to the server hint.
        switch (type) {
            case 1:
                // deviceType is assigned before setText below, so the channel watcher already
                // checks the default against the new type; "4" passes both limits.
                deviceType = "IPC";
                addDvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setTextColor(getResources().getColor(R.color.white));
                addXvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setBackground(null);
                addDvr.setBackgroundResource(R.color.picture_bg);
                addXvr.setBackgroundResource(R.drawable.dirvice_right);
                deviceChannelNumber.setFocusableInTouchMode(false);
                deviceChannelNumber.setText("1");
                deviceRtsp.setHint(R.string.hint_rtsp);
                break;
            case 2:
                deviceType = "DVR";
                addDvr.setTextColor(getResources().getColor(R.color.white));
                addIpc.setTextColor(getResources().getColor(R.color.find_text));
                addXvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setBackgroundResource(R.drawable.dirvice_left);
                addDvr.setBackground(null);
                addXvr.setBackgroundResource(R.drawable.dirvice_right);
                deviceChannelNumber.setFocusableInTouchMode(true);
                deviceRtsp.setHint(R.string.hint_server);
                deviceChannelNumber.setText("4");
                break;
            case 3://修改设备类型到NVR
                deviceType = "NVR";
                addDvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setTextColor(getResources().getColor(R.color.find_text));
                addXvr.setTextColor(getResources().getColor(R.color.white));
                addIpc.setBackgroundResource(R.drawable.dirvice_left);
                addDvr.setBackgroundResource(R.color.picture_bg);
                addXvr.setBackground(null);
                deviceChannelNumber.setFocusableInTouchMode(true);
                deviceRtsp.setHint(R.string.hint_rtsp);
                deviceChannelNumber.setText("4");

                break;
        }
    }

    /**
     * Returns true when value is above max or is not a valid int, so callers treat unparseable
     * text as too large; e.g. ("33", 32) gives true and ("32", 32) gives false.
     */
    private static boolean exceedsChannels(String value, int max) {
        try {
            return Integer.parseInt(value) > max;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * 输入参数的验证
     */
    private void validate() {
        //设备名称
        String name = deviceName.getText().toString().trim();
        // Name, address and port are required, and each failure shows the same input-error toast
        // and stops before anything is saved.
        if (TextUtils.isEmpty(name)) {
            //输入错误
            ToastUtils.ToastMessage(DirectAddDeviceActivity.this, getString(R.string.rtspInputError));
            return;
        }
        //设备地址
        String address = deviceAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            //输入错误
            ToastUtils.ToastMessage(DirectAddDeviceActivity.this, getString(R.string.rtspInputError));
            return;
        }
        //设备端口号
        String rtsp = deviceRtsp.getText().toString().trim();
        if (TextUtils.isEmpty(rtsp)) {
            //输入错误
            ToastUtils.ToastMessage(DirectAddDeviceActivity.this, getString(R.string.rtspInputError));
            return;
        }
        try {
            // The port only has to parse as an int, e.g. "554" passes and "55a" fails; its range
            // is not checked.
            Integer.parseInt(rtsp);
        } catch (NumberFormatException e) {
            ToastUtils.ToastMessage(DirectAddDeviceActivity.this, getString(R.string.rtspInputError));
            return;
        }
        //设备用户名（可空）
        String username = deviceUsername.getText().toString().trim();
        //设备密码（可空）
        String psw = devicePsw.getText().toString().trim();
        //设备通道（必填）
        String channelNumber = deviceChannelNumber.getText().toString().trim();
        // The channel count is required, and for DVR and NVR its value has already been limited by
        // the watcher.
        if (TextUtils.isEmpty(channelNumber)) {
            //通道数为空
            ToastUtils.ToastMessage(DirectAddDeviceActivity.this, getString(R.string.rtspChann));
            return;
        }

        // Any mode other than EditDevice takes the add path, including a missing "type" extra.
        info = new RtspDeviceInfo();
        //正常进入界面
        if (TYPE_CLASS != EditDevice) {
            //生成uuid
            UUID uuid = UUID.randomUUID();
            // A fresh random UUID keys the new record, and it is the value the delete action in
            // this screen later passes to deleteDevice.
            info.setUuid(uuid.toString());

            if (channelNumber.equals("")) {//通道数量检测
                selectedChannel = 1;
            } else {
                selectedChannel = Integer.parseInt(channelNumber);

            }
            info.setDeviceChannels(selectedChannel);
            info.setDeviceIp(address);
            LogUtil.e("deviceNmae", name);
            info.setDeviceName(name);
            if (rtsp.equals("")) {//端口号为空时默认为0
                info.setDevicePort(0);
            } else {
                info.setDevicePort(Integer.parseInt(rtsp));

            }
            //同一地址和端口的设备不允许重复添加
            if (dao.ifDeviceExist(address, info.getDevicePort())) {

                // A device with the same address and port already in the DAO is rejected, and the
                // screen stays open so the user can change them.
                Toast.makeText(DirectAddDeviceActivity.this, R.string.devicehasbind, Toast.LENGTH_SHORT).show();
                return;
            }
            info.setDeviceType(deviceType);
            info.setUserName(username);
            info.setUserPwd(psw);
            // Type and credentials are set only after the duplicate check passes; the record is
            // then inserted and the screen closed.
            dao.addDevice(info);
            finish();


        } else {//编辑设备信息界面
            if (channelNumber.equals("")) {//通道数量检测
                selectedChannel = 1;
            } else {
                selectedChannel = Integer.parseInt(channelNumber);

            }
            // Edit mode writes straight into the passed record and saves it through updateDevice
            // without the duplicate check the add path performs.
            changeInfo.setDeviceChannels(selectedChannel);
            changeInfo.setDeviceIp(address);
            LogUtil.e("deviceNmae", name);
            changeInfo.setDeviceName(name);
            if (rtsp.equals("")) {//端口号为空时默认为0
                changeInfo.setDevicePort(0);
            } else {
                changeInfo.setDevicePort(Integer.parseInt(rtsp));

            }
            changeInfo.setDeviceType(deviceType);
            changeInfo.setUserName(username);
            changeInfo.setUserPwd(psw);
            //更改设备信息
            dao.updateDevice(changeInfo);
            ToastUtils.ToastMessage(DirectAddDeviceActivity.this, getString(R.string.change_info_success));
            finish();


        }
    }
}
