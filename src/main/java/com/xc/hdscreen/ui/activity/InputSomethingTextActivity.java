/*
 * A general single-line text entry screen, started for a result through one of three overloads
 * that differ only in whether deviceId and channel are passed. Title, hint, default text and mode
 * arrive as extras. The commit button checks the input and then, depending on the mode, returns it
 * at once or sends a rename request through DeviceControllerManager. In the rename modes the reply
 * arrives as a broadcast listed in getActions and handled in action(), which returns the new name
 * only when the result code is 200.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.views.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入文字界面
 */
public class InputSomethingTextActivity extends BaseActivity implements View.OnClickListener {
    private EditText input;
    public static final String RESULT_KEY = "input_something";//如果有返回的时候携带的数据，就通过该key来获取

    public static final int INPUT_DEVICE_NAME_MODE = 213;//输入设备编号
    public static final int CHANGE_DEVICE_NAME_MODE = 150;//修改设备名称
    public static final int CHANGE_CHANNEL_NAME_MODE = 403;//修改通道名称

    /**
     * Plain input mode is used when no startMode extra is given.
     */
    private int startMode = INPUT_DEVICE_NAME_MODE;
    private String deviceId;
    private String channel;

    /**
     * Shown as the input hint, and reused as the toast text when commit is pressed with empty
     * input.
     */
    private String hint;
    /**
     * Initial text; in the rename modes, committing the same text just closes the screen without
     * sending a request.
     */
    private String defStr;

    /**
     * 启动输入文字界面用于输入设备编号
     */
    public static void startInputSomethingTextActivityForResult(Activity activity, String title, String hint, String defStr, int mode, int requestCode) {
        // A null activity starts nothing; a null title, hint or default text becomes an empty
        // string before it is put as an extra.
        if (activity == null) return;
        if (title == null) {
            title = "";
        }
        if (hint == null) {
            hint = "";
        }
        if (defStr == null) {
            defStr = "";
        }
        Intent intent = new Intent(activity, InputSomethingTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("defStr", defStr);
        intent.putExtra("startMode", mode);
        activity.startActivityForResult(intent, requestCode);
    }



    /**
     * 启动输入文字界面用于修改设备名称
     */
    public static void startInputSomethingTextActivityForResult(Activity activity, String title, String hint, String defStr, int mode, int requestCode, String deviceId) {
        // Same checks as the first overload; this one also puts deviceId, which the device-rename
        // request needs.
        if (activity == null) return;
        if (title == null) {
            title = "";
        }
        if (hint == null) {
            hint = "";
        }
        if (defStr == null) {
            defStr = "";
        }
        Intent intent = new Intent(activity, InputSomethingTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("defStr", defStr);
        intent.putExtra("startMode", mode);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动输入文字界面用于修改通道名称
     */
    public static void startInputSomethingTextActivityForResult(Activity activity, String title, String hint, String defStr, int mode, int requestCode, String deviceId, String channel) {
        // Also puts channel, which the channel-rename request uses and action() returns with the
        // result.
        if (activity == null) return;
        if (title == null) {
            title = "";
        }
        if (hint == null) {
            hint = "";
        }
        if (defStr == null) {
            defStr = "";
        }
        Intent intent = new Intent(activity, InputSomethingTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("defStr", defStr);
        intent.putExtra("startMode", mode);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("channel", channel);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_something_text);
        TitleView tv = (TitleView) findViewById(com.facebook.R.id.title);
        tv.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputSomethingTextActivity.this.finish();
            }
        });
        input = (EditText) findViewById(R.id.input);
        findViewById(R.id.commit).setOnClickListener(this);
        Intent intent = getIntent();
        // Each extra is read only if it is present, so missing ones keep the field defaults; an
        // empty title, hint or default text leaves the layout's own value.
        if (intent != null) {
            if (intent.hasExtra("title")) {
                String titl = intent.getStringExtra("title");
                if (!TextUtils.isEmpty(titl)) tv.setTitle(titl);
            }
            if (intent.hasExtra("hint")) {
                hint = intent.getStringExtra("hint");
                if (!TextUtils.isEmpty(hint)) input.setHint(hint);
            }
            if (intent.hasExtra("defStr")) {
                defStr = intent.getStringExtra("defStr");
                if (!TextUtils.isEmpty(defStr)) {
                    input.setText(defStr);
                    // Puts the cursor after the default text.
                    input.setSelection(defStr.length());
                }
            }
            if (intent.hasExtra("startMode")) {
                startMode = intent.getIntExtra("startMode", INPUT_DEVICE_NAME_MODE);
            }
            if (intent.hasExtra("deviceId")) {
                deviceId = intent.getStringExtra("deviceId");
            }
            if (intent.hasExtra("channel")) {
                channel = intent.getStringExtra("channel");
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                // Input is trimmed before every check, so whitespace alone counts as empty.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    if (!TextUtils.isEmpty(hint)) {
                        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.input_empty, Toast.LENGTH_SHORT).show();
                    }
                    input.requestFocus();
                } else if (text.length() > 64) {
                    Toast.makeText(this, R.string.params_max_length, Toast.LENGTH_SHORT).show();
                    input.requestFocus();
                } else {
                    if (startMode == INPUT_DEVICE_NAME_MODE) {//只要输入就返回
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_KEY, text);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (startMode == CHANGE_DEVICE_NAME_MODE) {//修改设备名称
                        // For an unchanged name the screen finishes without setting a result, so
                        // the caller gets RESULT_CANCELED. Otherwise a progress dialog stays up
                        // until the broadcast handled in action() arrives.
                        if (text.equals(defStr)) {
                            finish();
                        } else {
                            showProgressDialog();
                            DeviceControllerManager.getInstance().setDeviceNameAction(deviceId, text);
                        }
                    } else if (startMode == CHANGE_CHANNEL_NAME_MODE) {
                        // Same unchanged-name shortcut for a channel; a changed name is sent with
                        // deviceId and channel. Any other startMode does nothing on commit.
                        if (text.equals(defStr)) {
                            finish();
                        } else {
                            showProgressDialog();
                            DeviceControllerManager.getInstance().changeChannelName(deviceId, channel, text);
                        }
                    }

                }

                break;
        }
    }

    @Override
    public List<String> getActions() {
        // Only these two actions reach action(): the device-rename reply and the channel-rename
        // reply.
        List<String> result = new ArrayList<String>();
        result.add("com.longse.freeip.setdevice");//修改设备名称
        result.add("com.longse.freeip.changeChannelNameaction");//修改通道名称
        return result;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // The progress dialog is closed for every reply; on any code other than 200 the screen
        // stays open with its input.
        dismissProgressDialog();
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        intent.getIntExtra(action, -1);
        if (200 == result) {
            if ("com.longse.freeip.setdevice".equals(action)) {
                // A device-rename reply is acted on only when this screen was started in
                // rename-device mode.
                if (startMode == CHANGE_DEVICE_NAME_MODE) {
                    Intent intent1 = new Intent();
                    intent1.putExtra(RESULT_KEY, input.getText().toString().trim());
                    setResult(RESULT_OK, intent1);
                    finish();
                }
            } else if ("com.longse.freeip.changeChannelNameaction".equals(action)) {
                // The channel-rename reply is not checked against startMode. It returns the
                // trimmed input and the channel, and calls GroupManager.getGroupDevice(0, 0, 1)
                // before closing.
                Intent intent1 = new Intent();
                intent1.putExtra(RESULT_KEY, input.getText().toString().trim());
                intent1.putExtra("channel", channel);
                setResult(RESULT_OK, intent1);
                GroupManager.getInstance().getGroupDevice(0, 0, 1);
                finish();
            }

        }
    }

}
