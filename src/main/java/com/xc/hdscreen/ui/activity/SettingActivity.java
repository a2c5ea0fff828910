/*
 * Shows the app settings page with a daylight-saving entry, an alarm push switch, feedback and a
 * version check. Views and click handlers are bound once in onCreate, while the stored values are
 * read again in every onResume, so values saved while another screen was open appear on return.
 * Every setting is kept in StringCache.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

/**
 * Description : SettingActivity 设置界面 <br>
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    /**
     * Minimum gap, in milliseconds, between two accepted taps on the push switch.
     */
    private static final int TIME_INTERVAL = 2000;

    private TitleView settingTitle;
    private ImageView msgCheck;
    private RelativeLayout suggest;
    private RelativeLayout versionLook;
    private RelativeLayout sumSet;
    private TextView summerTime;
    private TextView summShow;
    private LinearLayout activitySetting;

    /**
     * Time of the last accepted push toggle; it starts at 0, so the first tap always passes.
     */
    private long intervalTime;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        //通用头部信息
        settingTitle = findViewById(R.id.setting_title);
        settingTitle.setTitle(R.string.main_setting);
        settingTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //夏令时设置
        sumSet = findViewById(R.id.sum_set);
        summerTime = findViewById(R.id.summer_time);
        summShow = findViewById(R.id.summ_show);
        sumSet.setOnClickListener(this);
        //推送
        msgCheck = findViewById(R.id.msg_check);
        msgCheck.setOnClickListener(this);
        //意见与反馈
        suggest = findViewById(R.id.suggest);
        suggest.setOnClickListener(this);
        //版本检测
        versionLook = findViewById(R.id.version_look);
        versionLook.setOnClickListener(this);

        activitySetting = findViewById(R.id.activity_setting);
    }

    private void initData() {
        //夏令时设置
        String str = StringCache.getInstance().queryCache("itemchoose", "0");
        summShow.setText(str);
        //推送开关
        msgCheck.setSelected(StringCache.getInstance().getBooleanPreference("jpush"));
        //用户信息
        userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_check:
                //加一个防止手动频繁点击的处理
                if (intervalTime + TIME_INTERVAL > System.currentTimeMillis()) {
                    ToastUtils.ToastMessage(this, getString(R.string.noti_click));
                    return;
                }
                openJpush();
                // Stamped after the toggle, so rejected taps do not extend the waiting period.
                intervalTime = System.currentTimeMillis();
                break;
            case R.id.suggest:
                Action.startSuggestionActivity(this);
                break;
            case R.id.version_look:
                Action.startCheckVersionActivity(this);
                break;
            case R.id.sum_set:
                // The value currently shown is stored under "str" before the daylight-saving
                // screen opens.
                StringCache.getInstance().addCache("str",summShow.getText().toString());
                startActivity(new Intent(this,SummerTimeSetActivity.class));
                break;
            default:
                break;
        }
    }

    /** Turns alarm-message push on or off; the choice is kept and shown as the selected state. */
    private void openJpush() {
        boolean open = !msgCheck.isSelected();
        StringCache.getInstance().saveBooleanPreference("jpush", open);
        msgCheck.setSelected(open);
    }

}
