/*
 * Side menu that switches the sections of MainActivity and shows the login state. Each section
 * entry goes through showFg, which shows the tagged fragment with showFragment and moves the
 * highlight from the previous entry to the clicked one; the preview section is chosen when the
 * view is created. onResume, onShow and the login broadcast fill in the name and avatar from
 * StringCache. Logout goes through LogoutDialog: confirming broadcasts quit, clears the login flag
 * and cached tokens, and exits the platform on a worker thread.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.ui.activity.DeviceManagerDemoActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.WebviewActivity;
import com.xc.hdscreen.ui.dialog.LogoutDialog;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends BaseFragment implements
        View.OnClickListener {
    private CircleImageView head_img;
    /**
     * String resource ids, shown as the name and as the version format.
     */
    private static final int defaultUserName = R.string.please_login;
    private static final int versionFormatStr = R.string.version;
    /**
     * Menu entry currently highlighted; null until the first showFg, and showFg uses it to undo
     * the previous highlight.
     */
    private TextView chooseBackup;
    private LogoutDialog logoutDialog;
    private TextView user_name;
    private TextView version;
    private LocaleFileManager localeFileManager;
    private ImageView noneImg;
    /**
     * getActivity cast to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException; used to start WebviewActivity and to read and reset isRegister on
     * logout.
     */
    private MainActivity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainMenu = inflater.inflate(R.layout.main_menu_fg_layout, null);
        head_img = (CircleImageView) mainMenu.findViewById(R.id.head_img);
        version = (TextView) mainMenu.findViewById(R.id.version);
        user_name = (TextView) mainMenu.findViewById(R.id.user_name);
        noneImg = (ImageView) mainMenu.findViewById(R.id.none_img);
        context = (MainActivity) getActivity();
        mainMenu.findViewById(R.id.head_img_layout).setOnClickListener(this);
        mainMenu.findViewById(R.id.logout).setOnClickListener(this);
        mainMenu.findViewById(R.id.prew_video).setOnClickListener(this);
        mainMenu.findViewById(R.id.playback).setOnClickListener(this);
        mainMenu.findViewById(R.id.dev_manager).setOnClickListener(this);
        mainMenu.findViewById(R.id.direct).setOnClickListener(this);
        mainMenu.findViewById(R.id.img_manager).setOnClickListener(this);
        mainMenu.findViewById(R.id.vr).setOnClickListener(this);
        mainMenu.findViewById(R.id.serial_login).setOnClickListener(this);
        mainMenu.findViewById(R.id.demo).setOnClickListener(this);
        mainMenu.findViewById(R.id.dataStatis).setOnClickListener(this);
        // Opens on the preview section; chooseBackup is still null, so there is no earlier
        // highlight to clear.
        showFg("mainac_prewvideo_fg",(TextView) mainMenu.findViewById(R.id.prew_video));
        localeFileManager = LocaleFileManager.getInstance();
        logoutDialog = new LogoutDialog(getContext());
        logoutDialog.setAlertContent(getString(R.string.logout));
        // This fragment is the dialog's listener, which is why onClick also handles the
        // logout_cancel and sure_logout ids.
        logoutDialog.setSure(this);
        return mainMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name prefers subName, then email, else blank. A login flag with no cached userInfo
        // clears the flag and shows the logged-out state.
        if (StringCache.getInstance().getBooleanPreference("islogin")) {
            UserInfo userInfo = (UserInfo) StringCache.getInstance()
                    .getBusinessDate("userInfo");
            if (userInfo != null) {
                String u_name = null;
                if (!TextUtils.isEmpty(userInfo.getSubName())) {
                    u_name = userInfo.getSubName();
                    user_name.setText(u_name);
                } else if (!TextUtils.isEmpty(userInfo.getEmail())) {
                    u_name = userInfo.getEmail();
                    user_name.setText(u_name);
                } else {
                    user_name.setText("");
                }
                Glide.with(this).load(userInfo.getUserIconPath()).into(head_img);

                headWidthHeight(true);
            } else {
                // userinfo为空时，清除当前账号缓存
                StringCache.getInstance().saveBooleanPreference("islogin", false);
                headWidthHeight(false);
                user_name.setText(defaultUserName);
            }
        } else {
            headWidthHeight(false);
            user_name.setText(defaultUserName);
        }
        // getversion returns null if the package is not found, and String.format then prints
        // "null".
        version.setText(String.format(getResources().getString(versionFormatStr), getversion()));
    }

    /**
     * true hides the placeholder image; false clears the avatar to transparent and shows the
     * placeholder.
     */
    private void headWidthHeight(boolean flag){
        if(flag){
            noneImg.setVisibility(View.GONE);
        }else{
            head_img.setImageResource(R.color.transparent);
            noneImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty tag or null view does nothing. When an entry's parent has exactly two children, the
     * second is its marker: hidden on the old entry, shown on the new one.
     */
    private void showFg(String tag, TextView textView) {
        if (TextUtils.isEmpty(tag) || textView == null) {
            return;
        }
        showFragment(tag);
        if (chooseBackup != null) {
            chooseBackup.setBackgroundResource(R.color.choose_false);
            chooseBackup.setTextColor(getResources().getColor(R.color.text_choose_false));

            ViewGroup parent = (ViewGroup) chooseBackup.getParent();
            if (parent != null && parent.getChildCount() == 2) {
                parent.getChildAt(1).setVisibility(View.GONE);
            }
        }
        textView.setBackgroundResource(R.color.choose_true);
        textView.setTextColor(getResources().getColor(R.color.text_choose_true));
        ViewGroup parent = (ViewGroup) textView.getParent();
        if (parent != null && parent.getChildCount() == 2) {
            parent.getChildAt(1).setVisibility(View.VISIBLE);
        }
        chooseBackup = textView;
    }

    /**
     * Reads versionName from this app's PackageInfo, or null on NameNotFoundException.
     */
    public String getversion() {//版本名
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img_layout:
                // Logged in: broadcast to close the player, then open the mine screen with the
                // cached userInfo string; logged out: open it with an empty string.
                if (StringCache.getInstance()
                        .getBooleanPreference("islogin")) {
                    String userInfoStr = StringCache.getInstance().queryCache("userInfo", "");
                    Action.actionBroadcast(getActivity(), 0,
                            "com.longse.freeip.closeplayer");
                    Action.startMineActivity(getContext(), userInfoStr);
                } else {
                    Action.startMineActivity(getContext(),"");
                }
                break;
            case R.id.prew_video:
                showFg("mainac_prewvideo_fg",(TextView) v);
                break;
            case R.id.direct:
                showFg("mainac_direct_manager_fg",(TextView) v);
                break;
            case R.id.playback:
                showFg("mainac_playback_manager_fg",(TextView) v);
                break;
            case R.id.dev_manager:
                showFg("mainac_device_manager_fg",(TextView) v);
                // Opens the demo screen while the "isfirststart_1" preference is false; this class
                // never sets it.
                if(!StringCache.getInstance().getBooleanPreference("isfirststart_1")){
                    DeviceManagerDemoActivity.startDeviceManagerDemoActivity(getActivity());
                }
                break;
            case R.id.img_manager:
                showFg("mainac_image_manager_fg",(TextView) v);
                break;
            case R.id.vr:
                showFg("mainac_vr_manager_fg",(TextView) v);
                break;
            case R.id.serial_login:
                showFg("mainac_snlofin_manager_fg",(TextView) v);
                break;
            case R.id.demo:
                showFg("mainac_demo_manager_fg",(TextView) v);
                break;
            case R.id.dataStatis:
                // Opens WebviewActivity without calling showFg, so the highlight stays on the
                // current section.
                Intent intent = new Intent(context, WebviewActivity.class);
                context.startActivity(intent);
                break;
            case R.id.logout:
                if (StringCache.getInstance()
                        .getBooleanPreference("islogin")) {
                    logoutDialog.show();
                } else {
                    ToastUtils.ToastMessage(getContext(),getString(R.string.no_login));
                }
                break;
            case R.id.logout_cancel:
                logoutDialog.dismiss();
                break;

            // Clears the login flag, social tokens and user name; exitPlatform runs on a worker
            // thread only when isRegister is set, which is cleared first so it is not called
            // again. The menu then shows the logged-out state.
            case R.id.sure_logout:
                Action.actionBroadcast(getContext(), 0, "com.longse.freeip.action.quitapp");
                StringCache.getInstance().saveBooleanPreference("islogin",false);
                StringCache.getInstance().addCache("wechat_token","");
                StringCache.getInstance().addCache("facebook_token","");
                StringCache.getInstance().addCache("twitter_token","");
                StringCache.getInstance().addCache("twitter_token_secret","");
                StringCache.getInstance().addCache("google_token","");
                StringCache.getInstance().addCache("user_name","");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(context.isRegister){
                            context.isRegister = false;
                            PlatformManager.getInstance().exitPlatform();
                        }
                    }
                }).start();
                headWidthHeight(false);
                user_name.setText(R.string.please_login);
                logoutDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<String>();
        list.add("com.longse.freeip.loginaction");
        return list;
    }

    @Override
    public void action(String action, Intent intent,
                       BroadcastReceiver receiver) {
        LogUtil.debugLog("####MainMenuFragment  action-----start");
        // Loads the avatar from the icon file (LocaleFileManager.getIcon) only when it exists. The name
        // comes from the "user_name" cache entry, which defaults to empty.
        if (action.equals("com.longse.freeip.loginaction")) {
            // getIcon must return non-null, or getPath throws NullPointerException.
            String headPath = LocaleFileManager.getInstance().getIcon().getPath();
            File file = new File(headPath);
            LogUtil.debugLog("### file====" + file);
            if (file.exists()) {
                head_img.setImageBitmap(BitmapFactory.decodeFile(headPath));
            }
            String name = StringCache.getInstance().queryCache("user_name",
                    "");
            LogUtil.debugLog("### username====" + name);
            if (name != null) {
                user_name.setText(name);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (StringCache.getInstance()
                .getBooleanPreference("islogin")) {
            UserInfo userInfo = (UserInfo) StringCache.getInstance()
                    .getBusinessDate("userInfo");
            if (userInfo != null) {
                user_name.setText(userInfo.getEmail());
                Glide.with(this).load(userInfo.getUserIconPath()).into(head_img);
                headWidthHeight(true);
            }
        }else {
            headWidthHeight(false);
            user_name.setText(defaultUserName);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        showFragment("menu");
        super.onConfigurationChanged(newConfig);
    }
}
