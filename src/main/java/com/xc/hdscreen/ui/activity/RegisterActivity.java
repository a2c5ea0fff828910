/*
 * Collects an account name, a password typed twice and a captcha, checks them locally and then
 * registers in two server steps. Check asks AccountManager whether the name is free; that reply
 * arrives as a broadcast in action(), which on success submits the registration, and the
 * registration reply then ends the screen. The captcha image is downloaded on a background thread
 * and shown on the main thread through RegHandler, with the bitmap passed between them in a field.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.HttpUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText email_input;
    private EditText psw_input;
    private EditText psw_again_input;
    private EditText code_input;
    private TextView sure;
    /**
     * Set in Check to the MD5Util digest of the typed password.
     */
    private String password;//注册时的密码

    private ImageView code;
    private TitleView titleView;
    private AccountManager accountManager;

    private Bitmap bitmap;
    /**
     * Message code RegHandler uses to show the downloaded captcha.
     */
    private static final int LoadImage = 1;
    private RegHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        findViews();
        accountManager = AccountManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches a fresh captcha each time the screen comes to the front.
        getImage();

    }

    public void findViews() {
        titleView = (TitleView) findViewById(R.id.reg_title);
        titleView.setStatus(R.color.img_background);
        email_input = (EditText) findViewById(R.id.email_input);
        psw_input = (EditText) findViewById(R.id.psw_input);
        psw_again_input = (EditText) findViewById(R.id.psw_again_input);
        code_input = (EditText) findViewById(R.id.code_input);
        code = (ImageView) findViewById(R.id.code_img);
        sure = (TextView) findViewById(R.id.sure_reg);
        titleView.setTitle(R.string.reg_title);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(this);
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImage();
            }
        });
        // Bound to the looper of the calling thread, the main thread here since findViews runs
        // from onCreate, so handleMessage may touch views; it exists before onResume first calls
        // getImage.
        handler = new RegHandler(Looper.myLooper());
    }

    /**
     * Checks in order: empty name, either password empty, passwords differ, length under 6, empty
     * captcha; only when all pass does it show progress and ask whether the name is free. For
     * example, matching passwords "abc12" (5 characters) clear both fields with the too-short
     * toast.
     */
    public void Check() {
        String username = email_input.getText().toString().trim();
        String psw = psw_input.getText().toString().trim();
        String pswAgain = psw_again_input.getText().toString().trim();
        String code = code_input.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.ToastMessage(this, getString(R.string.account_null));
            return;
        } else if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(pswAgain)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
        } else if (!psw.equals(pswAgain)) {
            ToastUtils.ToastMessage(this, getString(R.string.two_psw_same));
        } else {
            password = MD5Util.getMD5Encoding(psw);
            if(psw.length()<6||pswAgain.length()<6){
                ToastUtils.ToastMessage(this, getString(R.string.psw_short));
                psw_input.getText().clear();
                psw_again_input.getText().clear();
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.ToastMessage(this, getString(R.string.yzm_null));
                return;
            } else {
                showProgressDialog();
                accountManager.checkUsername(username);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_reg:
                Check();
                break;
        }
    }


    /**
     * Downloads the captcha off the main thread with an empty parameter map; only a non-null
     * bitmap posts LoadImage, so a failed download leaves the previous image in place.
     */
    public void getImage(){
        LogUtil.debugLog("getImage()----satrt");
        final String url = "http://captcha.example/as/account/getCaptcha";
        final Map<String,String> params = new HashMap<String, String>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debugLog("getImage-------url=="+ url);
                bitmap = HttpUtils.getNetWorkBitmap(url, params);
                LogUtil.debugLog("getImage _____ bitmap==="+bitmap);
                if (bitmap != null) {
                    Message message = new Message();
                    message.what = LoadImage;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }


    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.registeraction");
        actions.add("com.longse.freeip.checkUsername");//查询账号是否可以注册  若可以  请求接口注册
        return actions;
    }

    /**
     * Reads the fields again so the submission uses what is on screen when the name-check reply
     * arrives.
     */
    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.debugLog("Register-----Action....");
        String username = email_input.getText().toString().trim();
        String psw = psw_input.getText().toString().trim();
        String code = code_input.getText().toString().trim();
        // 401 shows the server message for either step, 200 submits the registration after the
        // name check or ends the screen after the registration, 601 shows a system error.
        int resultKey = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (resultKey) {
            case 401:
                dismissProgressDialog();
                if (action.equals("com.longse.freeip.registeraction")) {
                    Bundle data = intent.getBundleExtra("responseDatakey");
                    if (data != null) {
                        String msg = String.valueOf(data.getSerializable("responseDatakey"));
                        LogUtil.debugLog("Register Failure!!!!!!!!! AND msg===" + msg);
                        ToastUtils.ToastMessage(this, msg);
                    }
                }else {
                    Bundle data = intent.getBundleExtra("responseDatakey");
                    if (data != null) {
                        String msg = String.valueOf(data.getSerializable("responseDatakey"));
                        LogUtil.debugLog("Register Failure!! AND msg===" + msg);
                        ToastUtils.ToastMessage(this, msg);
                    }
                }
                break;
            case 200:
                if (action.equals("com.longse.freeip.registeraction")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(this, getString(R.string.register_success));
                    finish();

                }else {
                    // The progress dialog shown in Check stays up while the registration request
                    // runs.
                    accountManager.submitResgisterInfo(code,username,psw);
                }
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
        }
    }


    /**
     * Shows the captcha on the main looper; reading the shared bitmap field works because getImage
     * sets it before sending the message.
     */
    class RegHandler extends Handler {
        public RegHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LoadImage:
                    code.setImageBitmap(bitmap);
                    break;
            }
        }
    }
}
