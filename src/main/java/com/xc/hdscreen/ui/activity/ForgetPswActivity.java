/*
 * First step of the password reset: the user enters an account email, which is checked with a
 * regular expression and passed to AccountManager.sendEmail. On a 200 response for the check-email
 * action it opens FindPswLastActivity with the same address and closes itself. Failures come back
 * to action as result codes 401 and 601 and are shown as toasts.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入邮箱找回密码
 *
 */
public class ForgetPswActivity extends BaseActivity {

    private TitleView titleView;
    private ImageView imageView;
    private EditText input_name;
    private AccountManager accountManager;
    /**
     * Holds the last address sent, so the success handler can pass it on.
     */
    private String mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        findViews();
        accountManager=AccountManager.getInstance();
        LogUtil.debugLog("##ForgetPswActivity accountManager=="+accountManager);
        getActions();
    }

    public void findViews(){
        titleView=(TitleView)findViewById(R.id.forget_title_first);
        imageView=(ImageView)findViewById(R.id.tx);
        input_name=(EditText)findViewById(R.id.input_email_find);

        titleView.setTitle(R.string.find_title);
        titleView.setTitleRightText(R.string.next);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkmail();
            }
        });
    }

    public void checkmail(){
        mail=input_name.getText().toString().trim();
        if(!TextUtils.isEmpty(mail)){
            String pat="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            if(mail.matches(pat)){
                // If the manager is null, no dialog is shown and no request is sent.
                if(accountManager!=null){
                    showProgressDialog();
                    accountManager.sendEmail(mail);
                }
            }else{
                ToastUtils.ToastMessage(ForgetPswActivity.this,getString(R.string.mail_error));
                return;
            }
        }else{
            ToastUtils.ToastMessage(ForgetPswActivity.this,getString(R.string.mail_null));
            input_name.requestFocus();
            return;
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions=new ArrayList<>();
        actions.add("com.longse.freeip.geBackPasswordCheckEmail");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        LogUtil.debugLog("##ForgetPswActivity action start...");
        int result=intent.getIntExtra("com.longse.freeipresultKey",-1);
        switch (result){
            case 200:
                dismissProgressDialog();

                if(action.equals("com.longse.freeip.geBackPasswordCheckEmail")){
                    // The next screen starts its resend countdown on arrival, since a code has
                    // just been mailed.
                    Action.startFindPswLastActivity(this,mail);
                    finish();
                }
                break;
            case 401:
                dismissProgressDialog();
                if(action.equals("com.longse.freeip.geBackPasswordCheckEmail")){
                    // On rejection the server's message is read from the response bundle and shown
                    // as a toast.
                    Bundle bundle=intent.getBundleExtra("responseDatakey");
                    String s=(String)bundle.getSerializable("responseDatakey");
                    LogUtil.debugLog("##ForgetPswActivity actionResponseFailure string=== "+s);
                    ToastUtils.ToastMessage(this,s);
                    dismissProgressDialog();
                }
                break;
            case 601:
                // 601 is shown as a generic system error, whatever the action.
                dismissProgressDialog();
                ToastUtils.ToastMessage(this,getString(R.string.system_error));
                break;
        }
    }
}
