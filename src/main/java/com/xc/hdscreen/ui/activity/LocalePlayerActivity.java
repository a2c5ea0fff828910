/*
 * Local preview screen: it reads a LocalDevice from the intent, converts it with item2EqupInfo and
 * shows PrewVideoFragment with it under the sndevice key. The fragment is registered in
 * addFragment and placed in locale_content through getFramentLayoutID.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.utils.LogUtil;

/**
 * 本地预览
 */
public class LocalePlayerActivity extends BaseActivity {
    private static final String LOCALE_PLAYER_FG = "locale_player_fg";
    private LocalDevice localDevice;

    /**
     * 启动本地预览界面
     */
    public static void startLocalePlayerActivity(Context context, LocalDevice localDevice) {
        // Does nothing when either argument is null, so the screen never starts without a device.
        if (context != null && localDevice != null) {
            Intent intent = new Intent(context, LocalePlayerActivity.class);
            intent.putExtra("LocalDevice", localDevice);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_player);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("LocalDevice")) {
            localDevice = intent.getParcelableExtra("LocalDevice");
        }
        // Closes at once when the device extra is missing, before any fragment is shown.
        if (localDevice == null) {
            finish();
            return;
        }
        LogUtil.debugLog("localeplayer##play after device = %s",localDevice);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sndevice", localDevice.item2EqupInfo());
        super.showFragment(LOCALE_PLAYER_FG, bundle);

    }

    @Override
    public void addFragment() {
        super.addFragment();
        super.addFragment(LOCALE_PLAYER_FG, PrewVideoFragment.class);
    }

    @Override
    public int getFramentLayoutID(String tag) {
        // Every fragment tag uses the same container.
        return R.id.locale_content;
    }

    @Override
    public boolean hasFragment() {
        return true;
    }
}
