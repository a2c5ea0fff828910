/*
 * Opens a device passed as a serializable EqupInfo extra and shows one of the registered fragments
 * in a single container. onCreate reads the device and finishes at once if there is none. For
 * detail type "IPC_5" it shows the VR fragment. For any other type it first resets four
 * StringCache entries and then shows the preview fragment. showFg passes the same device to
 * whichever fragment it shows, and onDestroy resets the same cache entries again.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.fragment.PanoramicVRFragment;
import com.xc.hdscreen.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.utils.StringCache;

/**
 * 设备登录、显示
 */

public class SNLoginActivity extends BaseActivity {

    public static final String VR_FRAGMENT_TAG="vr_fg_tag";
    public static final String PREVIEW_FRAGMENT_TAG = "preview_fg_tag";
    public static final String PLAY_BACK_FRAGMENT_TAG = "play_back_fg_tag";

    private EqupInfo info;

    /**
     * 启动SN登录页面
     */
    public static void startSNLoginActivity(Context context, EqupInfo info) {
        // With a null context or device nothing is launched, so onCreate is never started without
        // a device.
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(context, SNLoginActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The status colour is set before super.onCreate, so it is in place before the base
        // creation runs.
        setStatusColor(0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_snlogin);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("info")) {
            info = (EqupInfo) intent.getSerializableExtra("info");
        }
        // There is nothing to show without a device, so the activity closes before any fragment is
        // attached.
        if (info == null) {
            finish();
            return;
        }
        setFragmentSwitchMode(1);
        String detailtype=info.getDeviceDetatilType();
        if("IPC_5".equals(detailtype)){//全景
            showFg(VR_FRAGMENT_TAG);
        }else{
            // Setting screen position, screen count and page to -1 and configsplay to null makes
            // the preview start without state left in the cache by an earlier session. The VR path
            // skips this reset.
            StringCache.getInstance().saveBusinessDate("mScreenPosition",-1);
            StringCache.getInstance().saveBusinessDate("mscreenNum",-1);
            StringCache.getInstance().saveBusinessDate("mpage",-1);
            StringCache.getInstance().saveBusinessDate("configsplay",null);
            showFg(PREVIEW_FRAGMENT_TAG);
        }
    }

    /**
     * Each fragment gets the device under the "sndevice" key. onCreate itself only passes the VR
     * and preview tags.
     */
    public void showFg(String tag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sndevice", info);
        showFragment(tag, bundle);
    }

    @Override
    public int getFramentLayoutID(String tag) {
        return R.id.content_fg;
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public void addFragment() {
        super.addFragment();
        // These three registrations are the tags that showFg can be called with.
        addFragment(PLAY_BACK_FRAGMENT_TAG, PlaybackFragment.class);
        addFragment(PREVIEW_FRAGMENT_TAG, PrewVideoFragment.class);
        addFragment(VR_FRAGMENT_TAG, PanoramicVRFragment.class);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same four keys as in onCreate are cleared, so screen state does not outlive this
        // page.
        StringCache.getInstance().saveBusinessDate("mScreenPosition",-1);
        StringCache.getInstance().saveBusinessDate("mscreenNum",-1);
        StringCache.getInstance().saveBusinessDate("mpage",-1);
        StringCache.getInstance().saveBusinessDate("configsplay",null);
    }
}
