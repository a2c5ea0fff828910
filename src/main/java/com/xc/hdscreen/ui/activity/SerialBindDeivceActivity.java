/*
 * Collects a device serial, login and optional auth code, then hands them on to the next step of
 * adding a device. The static starter packs the serial, start mode, local address and auth-code
 * flag into extras. onCreate reads them back, prefills and locks the serial when one was passed,
 * and shows the auth-code field only when the flag is 0. On commit the fields are checked in
 * order. Start mode 2 goes to AddDeviceEditActivity, while any other mode goes to
 * SelectWifiActivity with the local address, and this screen then finishes.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.TitleView;

public class SerialBindDeivceActivity extends BaseActivity implements View.OnClickListener {

    private EditText serial;
    private EditText account;
    private EditText password,deviceAuthCodeInput;
    /**
     * 2 is the default and selects the direct add path. Any other value routes through Wi-Fi
     * selection and changes the title.
     */
    private int startMode=2;
    private String localIp="";
    private int localPort=0;
    /**
     * 0 means the device needs an auth code. The default -1, or any other value, hides the field
     * and skips its check.
     */
    private int hasAuthCode=-1;
    public static void startSerialBindDeivceActivity(Context context, String serial,int startMode,String local_ip,int local_port,int hasAuthCode){
        // A null serial is stored as an empty string, which onCreate then treats as no prefill.
        if(serial==null){
            serial="";
        }
        Intent intent=new Intent(context,SerialBindDeivceActivity.class);
        intent.putExtra("defText", serial);
        intent.putExtra("startMode", startMode);
        intent.putExtra("localIp", local_ip);
        // The port is stored under "devicePort" here. onCreate reads it back, and it is passed on
        // as "localPort".
        intent.putExtra("devicePort", local_port);
        intent.putExtra("hasAuthCode", hasAuthCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_bind_deivce);
        TitleView titleView = (TitleView)findViewById(R.id.reg_title);
        if(getIntent().getIntExtra("startMode",2)==2){
            titleView.setTitle(R.string.add_device);
        }else{
            titleView.setTitle(R.string.device_info_title);
        }

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        serial = (EditText)findViewById(R.id.serial_input);
        account = (EditText)findViewById(R.id.device_account_input);
        password = (EditText)findViewById(R.id.device_password_input);
        deviceAuthCodeInput = (EditText)findViewById(R.id.device_auth_code_input);
        findViewById(R.id.commit).setOnClickListener(this);
        Intent intent = getIntent();
        startMode = intent.getIntExtra("startMode",2);
        localIp = intent.getStringExtra("localIp");
        localPort = intent.getIntExtra("devicePort",0);
        hasAuthCode = intent.getIntExtra("hasAuthCode",-1);
        if(intent!=null&&intent.hasExtra("defText")){
            String defText= intent.getStringExtra("defText");
            if(!TextUtils.isEmpty(defText)){
                // Serials longer than 12 characters are accepted. A 13-character serial is kept
                // whole, and longer ones are cut to their last 14: a 20-character value keeps
                // indexes 6 through 19, and a 14-character one is unchanged. A non-empty serial of
                // 12 or fewer characters only shows a length error, and the field stays editable.
                if(defText!=null&&defText.length()>12){
                    if (defText.length() != 13) {
                        defText = defText.substring(defText.length() - 14, defText.length());
                    }
                    serial.setText(defText);
                    serial.setSelection(defText.length());
                    // A prefilled serial is locked, so the passed-in value is submitted as it is.
                    serial.setEnabled(false);
                }else if(defText!=null&&defText.length()<13){
                    Toast.makeText(SerialBindDeivceActivity.this, R.string.lengthError, Toast.LENGTH_SHORT).show();
                }
            }

        }
        //判断是否有验证码
        if(hasAuthCode==0){
            // The visibility of this field also decides whether onClick demands a code.
            deviceAuthCodeInput.setVisibility(View.VISIBLE);
        }else{
            deviceAuthCodeInput.setVisibility(View.GONE);
        }
        System.out.print("111111111111111111111");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit){
            String serialStr = serial.getText().toString().trim();
            String accountStr = account.getText().toString().trim();
            String passwordStr = password.getText().toString().trim();
            String verifyCode = deviceAuthCodeInput.getText().toString().trim();
            // Checks stop at the first empty field, which gets a toast and focus. The auth code is
            // checked only when hasAuthCode is 0.
            if(TextUtils.isEmpty(serialStr)){
                Toast.makeText(SerialBindDeivceActivity.this, R.string.input_serial, Toast.LENGTH_SHORT).show();
                serial.requestFocus();
            }else if(TextUtils.isEmpty(accountStr)){
                Toast.makeText(SerialBindDeivceActivity.this, R.string.input_device_account, Toast.LENGTH_SHORT).show();
                account.requestFocus();
            }else if(TextUtils.isEmpty(passwordStr)){
                Toast.makeText(SerialBindDeivceActivity.this, R.string.input_device_password, Toast.LENGTH_SHORT).show();
                password.requestFocus();
            }else if(hasAuthCode==0&&TextUtils.isEmpty(verifyCode)){
                Toast.makeText(SerialBindDeivceActivity.this, R.string.input_device_password, Toast.LENGTH_SHORT).show();
                deviceAuthCodeInput.requestFocus();
            }else{
                // Extra keys must match what AddDeviceEditActivity and
                // SelectWifiActivity.getIntentData read. This screen finishes on both paths.
                if(startMode==2){
                    Intent intent = new Intent(SerialBindDeivceActivity.this,AddDeviceEditActivity.class);
                    intent.putExtra("deviceid", serialStr);
                    intent.putExtra("device_username", accountStr);
                    intent.putExtra("device_password", passwordStr);
                    intent.putExtra("verify", verifyCode);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SerialBindDeivceActivity.this,SelectWifiActivity.class);
                    intent.putExtra("localIp", localIp);
                    intent.putExtra("localPort", localPort);
                    intent.putExtra("deviceId", serialStr);
                    intent.putExtra("device_username", accountStr);
                    intent.putExtra("device_password", passwordStr);
                    intent.putExtra("verify", verifyCode);
                    startActivity(intent);
                }

                finish();
            }

        }
    }
}
