/*
 * Shows the installed app's version name. A tap on the check button asks
 * TestDeviceControllerManager for the latest version, using this screen's action string. The reply
 * arrives as a broadcast in action(). On result 200, isneedUpdate() compares the server's version
 * name with the installed one; a newer server version opens a dialog naming it, and otherwise a
 * latest-version toast is shown. Results 401 and 601 show error toasts.
 */
package com.xc.hdscreen.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.VersionBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.TestDeviceControllerManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查版本
 */
public class CheckVersionActivity extends BaseActivity {

    //更新时的进度条
    private ProgressDialog downLoadDialog;

    private TextView versionText;

    private TitleView versionTitle;

    private TextView checkVersionVtn;

    /**
     * Created in initView on the looper of the thread running onCreate.
     */
    private MyHandler handler;

    private int fileLength;

    private int dowmloadFileLength = 0;

    /**
     * Installed version name from getversion(); it becomes null if the package lookup fails, and
     * it is the local side of every update comparison.
     */
    private String version = "";

    private static final int UPFAILED = 731;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        context = this;
        initView();
    }

    //初始化控件
    private void initView() {
        // onCreate runs on the main thread, so this handler's messages run where views may be
        // touched.
        handler = new MyHandler(Looper.myLooper());
        versionTitle = (TitleView) findViewById(R.id.version_title);
        versionText = (TextView) findViewById(R.id.version_text);
        checkVersionVtn = (TextView) findViewById(R.id.check_version_btn);
        checkVersionVtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until action() receives a reply with code 200, 401 or 601
                // for this screen.
                showProgressDialog();
                // This action string must equal the one listed in getActions() and tested in
                // action().
                TestDeviceControllerManager.getInstance().actionUpdateVersion("com.longse.freeip.checkversionactivityaction");
            }
        });

        versionTitle.setTitle(R.string.examine_version);
        versionTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version = getversion();
        // If the lookup failed, the label keeps the text from the layout.
        if (version != null) {
            versionText.setText(version);
        }
    }

    public String getversion() {// 获取版本号
        PackageManager pm = getPackageManager();
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the app's own package name is not found.
        return null;
    }

    //根据版本号确定是否需要更新
    private boolean isneedUpdata(String local, String server) {
        System.out.println("local::" + local);
        System.out.println("server:::" + server);
        int server_version = 0, local_version = 0;

        try {
            // Dots are dropped and the digits read as one number: local "1.2.3" becomes 123,
            // server "1.2.4" becomes 124, and 124 > 123 means an update.
            server_version = Integer.parseInt(server.replace(".", ""));
            local_version = Integer.parseInt(local.replace(".", ""));
        } catch (Exception e) {
            // Any parse failure, including a null local version, ends with both numbers at 0, so
            // the method returns false and no update is offered.
            server_version = 0;
        }
        LogUtil.e("server > local", String.valueOf(server_version > local_version));
        LogUtil.e("local", String.valueOf(local_version));
        LogUtil.e("server", String.valueOf(server_version));
        return server_version > local_version;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.checkversionactivityaction");
        return actions;
    }

    @Override
    public void action(String intentAction, Intent intent, BroadcastReceiver receiver) {
        super.action(intentAction, intent, receiver);
        int resultcode = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (resultcode) {
            case 200:
                if (intentAction.equals("com.longse.freeip.checkversionactivityaction")) {
                    dismissProgressDialog();
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        VersionBean newVersion = (VersionBean) bundle.getSerializable("responseDatakey");
                        // A null or unparsable version on either side yields false here, so the
                        // latest-version toast is shown.
                        if (isneedUpdata(version, newVersion.getVersionName())) {
                            showUpdateDialog(newVersion);
                        } else {
                            ToastUtils.ToastMessage(context, getString(R.string.latest_version));
                        }
                    }
                }
                break;
            case 401:
                if (intentAction.equals("com.longse.freeip.checkversionactivityaction")) {
                    // For 401 the dialog is closed only when the action matches; 601 below closes
                    // it for any action.
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, getString(R.string.versionFailed));
                }
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
                break;

        }
    }


    public void showUpdateDialog(VersionBean versionBean) {
        // The message is the new_version string formatted with the server's version name, shown
        // with a single positive button.
        DialogUtil.showDialogWithPositivBnt(getString(R.string.examine_version),
                getString(R.string.new_version, versionBean.getVersionName()), getString(R.string.positive), this);
    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    downLoadDialog.setMax(fileLength);
                    break;
                case 1:
                    downLoadDialog.setProgress(dowmloadFileLength);
                    break;
                case 2:
                    break;
                case UPFAILED:
                    downLoadDialog.dismiss();
                    ToastUtils.ToastMessage(context, getString(R.string.upfailed));
                    break;
            }
        }
    }

}
