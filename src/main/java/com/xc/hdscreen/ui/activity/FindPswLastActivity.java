/*
 * Final step of the password reset, opened with the account email as the "email" extra. It lets
 * the user enter a new password twice plus the emailed code, checks them locally and then calls
 * AccountManager.changePwdAction. A one-second Timer posts to a Handler that counts down before
 * the code can be resent. A resend goes through sendEmail, and a successful response restarts the
 * countdown from 60. Results come back to action by result code: 200 for success, 401 for a
 * rejected request, 601 for a system error.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入验证码
 *
 */
public class FindPswLastActivity extends BaseActivity {

    private TitleView titleView;
    private EditText input_new_psw,input_sure_psw,input_code;
    private Context context;
    private String email;
    private TextView time_tv,name_mail;
    /**
     * Seconds left before a resend is offered; only the handler decrements it, once per tick.
     */
    private int time_start=60;//验证码时长
    private Timer timer;
    /**
     * Message code the TimerTask posts; handleMessage matches the literal 8, so both must change
     * together.
     */
    private int Time_tip=8;//消息类型
    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw_last);
        context=this;
        findViews();
        accountManager=AccountManager.getInstance();
    }

    public void findViews(){
        // This address is shown to the user and reused for both resending the code and changing
        // the password.
        email=getIntent().getStringExtra("email");//接收参数
        LogUtil.debugLog("##FindPswLast  email==="+email);
        titleView=(TitleView)findViewById(R.id.findpsw_title);
        input_new_psw=(EditText)findViewById(R.id.input_new_psw);
        input_sure_psw=(EditText)findViewById(R.id.input_sure_psw);
        input_code=(EditText)findViewById(R.id.input_yzm);
        time_tv=(TextView)findViewById(R.id.time_tv);
        name_mail=(TextView)findViewById(R.id.name_mail);

        name_mail.setText(email);//邮箱地址

        titleView.setTitle(R.string.find_title);
        titleView.setTitleRightText(R.string.finish);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckData();
            }
        });

        time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend also clears any typed code, since a new one is being mailed.
                showProgressDialog();
                LogUtil.debugLog("##FindPswLastActivity time_tv onclick....");
                accountManager.sendEmail(email);
                input_code.getText().clear();
            }
        });
        // The countdown starts on entry because this screen is opened only after a code email was
        // accepted.
        dealTimer();
    }

    /**
     * Checks run in this order: both fields filled, equal, at least 6 characters, code present.
     * Each failure shows a toast and stops before any request.
     */
    public void CheckData(){
        String newpsw=input_new_psw.getText().toString().trim();
        String surepsw=input_sure_psw.getText().toString().trim();
        String code=input_code.getText().toString().trim();

        if(!TextUtils.isEmpty(newpsw)&&!TextUtils.isEmpty(surepsw)){
            if(!newpsw.equals(surepsw)){
                ToastUtils.ToastMessage(FindPswLastActivity.this,getString(R.string.two_psw_same));
                return;
            }
            // For example "abc12" typed twice passes the equality check but has length 5, so both
            // fields are cleared. Since the two values are equal here, one length check would give
            // the same result.
            if(newpsw.length()<6||surepsw.length()<6){
                ToastUtils.ToastMessage(FindPswLastActivity.this,getString(R.string.psw_short));
                input_new_psw.getText().clear();
                input_sure_psw.getText().clear();
                return;
            }
            if(TextUtils.isEmpty(code)){
                ToastUtils.ToastMessage(FindPswLastActivity.this,getString(R.string.yzm_null));
                return;
            }
            showProgressDialog();
            LogUtil.debugLog("changepsw start....");
            // surepsw equals newpsw at this point, so either could be sent.
            accountManager.changePwdAction(code,email,surepsw);

        }else{
            ToastUtils.ToastMessage(FindPswLastActivity.this,getString(R.string.psw_null));
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions=new ArrayList<>();
        actions.add("com.longse.freeip.resetPassword");
        actions.add("com.longse.freeip.geBackPasswordCheckEmail");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        LogUtil.debugLog("##FindPswLastActivity action+++");
        // Called before the switch, so the dialog closes for every result code, including ones the
        // switch ignores.
        dismissProgressDialog();
        int result=intent.getIntExtra("com.longse.freeipresultKey",-1);
        switch (result){
            case 200:
                if(action.equals("com.longse.freeip.resetPassword")){
                    Bundle b=intent.getBundleExtra("responseDatakey");
                    LogUtil.debugLog("FindPswLastActivity action bundle==="+b);
                    if(b!=null){
                        String string=(String) b.getSerializable("responseDatakey");
                        LogUtil.debugLog("FindPswLastActivity action string==="+string);
                        ToastUtils.ToastMessage(this,string);
                    }
                    // The screen closes after any successful reset, whether or not a message came
                    // back.
                    finish();
                }else if(action.equals("com.longse.freeip.geBackPasswordCheckEmail")){
                    Bundle b=intent.getBundleExtra("responseDatakey");
                    LogUtil.debugLog("FindPswLastActivity action bundle==="+b);
                    if(b!=null){
                        String string=(String) b.getSerializable("responseDatakey");
                        LogUtil.debugLog("FindPswLastActivity action string==="+string);
                        ToastUtils.ToastMessage(this,string);
                        //重新启动计时器
                        time_start=60;
                        time_tv.setEnabled(false);
                        dealTimer();
                    }
                }
                break;
            // A rejected request shows the server's message if one came back, otherwise a generic
            // code error. The code field is cleared either way.
            case 401:
                Bundle b=intent.getBundleExtra("responseDatakey");
                if(b!=null){
                    String string=(String)b.getSerializable("responseDatakey");
                    LogUtil.debugLog("FindPswLastActivity action string==="+string);
                    ToastUtils.ToastMessage(this,string);
                }else {
                    ToastUtils.ToastMessage(this,getString(R.string.code_error));
                }
                input_code.getText().clear();
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this,getString(R.string.system_error));
                break;
        }
    }

    public String timeTostr(int time){
        String timestr="";
        // Returns text only for 1 to 59 seconds; 0 and 60 give an empty string.
        if(time>0&&time<60){
            timestr=String.format(getString(R.string.resend_time),time);
        }
        return timestr;
    }

    public void dealTimer(){
        // Cancelling the old timer keeps a single task ticking, so a restart does not speed up the
        // countdown.
        if(timer!=null){
            timer.cancel();
        }
        timer=new Timer();
        // The task runs on the Timer's own thread, so it only posts a message; the views are
        // changed in the handler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(Time_tip);
            }
        };
        // First tick at once, then every 1000 ms.
        timer.schedule(task,0,1000);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch the
     * views.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 8:
                    // Trace from 60: tick 1 shows 59 and tick 60 drops the count to 0 with empty
                    // text. Tick 61 stops the timer and enables the resend text.
                    if(time_start==0){
                        timer.cancel();
                        time_tv.setEnabled(true);
                        time_tv.setText(getString(R.string.re_send));
                    }else{
                        time_tv.setText(timeTostr(--time_start));
                    }
                    break;
            }
        }
    };
}
