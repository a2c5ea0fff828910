/*
 * Lets a signed-in user change their password. A tap on the title bar's right text makes check()
 * read the three fields and validate them in a fixed order. Only a fully valid entry shows a
 * progress dialog and sends the old and confirmed new password through UserControllerManager. The
 * reply arrives as a broadcast handled in action(), which hides the dialog. On result 200 the
 * cached password is blanked, the app is exited and the login screen opened, while 401 and 601
 * only show a message.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 更改密码界面
 */
public class ChangePswActivity extends BaseActivity {

    /**
     * Old-password, new-password and confirmation fields; check() reads all three again on every
     * save tap.
     */
    private EditText before_psw;
    private EditText new_psw;
    private EditText sure_psw;
    private TitleView titleView;
    private UserControllerManager userControllerManager;
    /**
     * Trimmed text of the three fields from the latest check() call; psw1 and sure are the two
     * values sent in the request.
     */
    private String psw1, psw2, sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        findViews();
        // Fetched after the views are wired; it is only used from check(), which runs on a tap, so
        // it is always set by then.
        userControllerManager = UserControllerManager.getInstance();
    }

    //初始化控件
    public void findViews() {
        before_psw = (EditText) findViewById(R.id.input_before_psw);
        new_psw = (EditText) findViewById(R.id.input_new_psw);
        sure_psw = (EditText) findViewById(R.id.input_sure_psw);
        titleView = (TitleView) findViewById(R.id.title_changepsw);
        titleView.setTitle(R.string.change_psw);
        titleView.setTitleRightText(R.string.save_change);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePswActivity.this.finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    //判断输入的密码是否合法
    private void check() {
        // Text is trimmed, so a field holding only spaces counts as empty in the first test.
        psw1 = before_psw.getText().toString().trim();
        psw2 = new_psw.getText().toString().trim();
        sure = sure_psw.getText().toString().trim();
        // Tests run in this order and stop at the first failure: an empty field, new and
        // confirmation differ, old password not equal to the cached one, any field under 6
        // characters. Example: old matches the cache and new and confirmation are both "12345";
        // the first three tests pass, length 5 < 6 fails, and all three fields are cleared.
        if (TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2) || TextUtils.isEmpty(sure)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
        } else if (!psw2.equals(sure)) {
            ToastUtils.ToastMessage(this, getString(R.string.two_psw_same));
            // Only the two new-password fields are cleared; the old password is kept.
            new_psw.getText().clear();
            sure_psw.getText().clear();
        } else if (!psw1.equals(StringCache.getInstance().queryCache("password", psw1))) {
            ToastUtils.ToastMessage(this, getString(R.string.before_psw_wrong));
            before_psw.getText().clear();
        } else if (psw1.length() < 6 || psw2.length() < 6 || sure.length() < 6) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_short));
            before_psw.getText().clear();
            new_psw.getText().clear();
            sure_psw.getText().clear();
        } else {
            showProgressDialog();
            // The confirmation is sent as the new password; it equals psw2 here because the
            // mismatch branch has already been ruled out.
            userControllerManager.setPasswordAction(psw1, sure);
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        // The action name listed here is the same one action() checks on result 200.
        actions.add("com.longse.freeip.setpasswordaction");
        return actions;
    }

    @Override
    public void action(String intentAction, Intent intent, BroadcastReceiver receiver) {
        super.action(intentAction, intent, receiver);
        LogUtil.debugLog("##ChangePswActivity action  start.....");
        // The dialog is hidden for every result code, including codes the switch does not handle.
        dismissProgressDialog();
        int resultcode = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (resultcode) {
            case 200:
                if (intentAction.equals("com.longse.freeip.setpasswordaction")) {
                    // The cached password is set to an empty string before leaving for the login
                    // screen.
                    StringCache.getInstance().addCache("password", "");
                    toLogin();
                }
                break;
            case 401:
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    // A 401 reply carries its message text as a Serializable under the same key as
                    // its bundle; the text is shown as is.
                    ToastUtils.ToastMessage(this, (String) bundle.getSerializable("responseDatakey"));
                }
                break;
            case 601:
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
        }
    }

    /**
     * 跳转到登陆界面修改密码后需要重新登录
     */
    private void toLogin() {
        MyApplication application = (MyApplication) getApplication();
        if (application != null) {
            // The application-wide exit runs before LoginActivity is started; a null application
            // skips the exit, but login still opens.
            application.exit();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

}
