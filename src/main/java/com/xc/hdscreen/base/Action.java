package com.xc.hdscreen.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.ui.activity.AddDeviceEditActivity;
import com.xc.hdscreen.ui.activity.ChangePswActivity;
import com.xc.hdscreen.ui.activity.CheckVersionActivity;
import com.xc.hdscreen.ui.activity.CloudDeviceActivity;
import com.xc.hdscreen.ui.activity.CloudVideoActivity;
import com.xc.hdscreen.ui.activity.DemostrationActivity;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.DownLoadActivity;
import com.xc.hdscreen.ui.activity.EventDeviceActivity;
import com.xc.hdscreen.ui.activity.FindPswLastActivity;
import com.xc.hdscreen.ui.activity.ForgetPswActivity;
import com.xc.hdscreen.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.RegisterActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;
import com.xc.hdscreen.ui.activity.SettingActivity;
import com.xc.hdscreen.ui.activity.ShakeActivity;
import com.xc.hdscreen.ui.activity.SuggestionActivity;
import com.xc.hdscreen.ui.activity.UserMessageActivity;
import com.xc.hdscreen.ui.activity.UserMsg_SettingActivity;
import com.xc.hdscreen.ui.activity.WebviewActivity;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;

/**
 * App-wide result broadcasts, switches and screen starters.
 * <p>
 * A result goes out as a broadcast whose action is the given action string. The receivers
 * (BaseActivity / BaseFragment action()) read the code under {@link #RESULT_KEY} and the payload
 * Bundle under {@link #RESPONSE_DATA_KEY}; some also read the code under the action string itself.
 * The server answers 0 for success, and several managers pass that 0 on, while every receiver tests
 * success as 200: so 0 is delivered as 200 under {@link #RESULT_KEY}. The code as sent is kept
 * under the action key.
 */
public class Action {

    public static final String RESULT_KEY = "com.longse.freeipresultKey";
    public static final String RESPONSE_DATA_KEY = "responseDatakey";

    /** Append the connection type (P2P, relay, ...) to the window titles of the players. */
    public static boolean isShowConnType = false;
    /** NAT type of the phone's network, sent with the play statistics. */
    public static String NatType = "";

    public static void actionBroadcast(Context ctx, int code, String action) {
        actionBroadcast(ctx, code, action, null);
    }

    /**
     * Sends the result broadcast. Callable from any thread: receivers registered on the main
     * thread get onReceive there.
     */
    public static void actionBroadcast(Context ctx, int code, String action, Bundle extra) {
        if (ctx == null || action == null) {
            LogUtil.e("Action", "actionBroadcast without context or action: " + action);
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(RESULT_KEY, code == 0 ? 200 : code);
        intent.putExtra(action, code);
        if (extra != null) {
            intent.putExtra(RESPONSE_DATA_KEY, extra);
        }
        LogUtil.debugLog("Action##actionBroadcast action = %s, code = %d", action, code);
        ctx.sendBroadcast(intent);
    }

    public static void startMainActivity(Context context) {
        start(context, new Intent(context, MainActivity.class));
    }

    public static void startLoginActivity(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    public static void startRegisterActivity(Context context) {
        start(context, new Intent(context, RegisterActivity.class));
    }

    public static void startForgetPswActivity(Context context) {
        start(context, new Intent(context, ForgetPswActivity.class));
    }

    public static void startFindPswLastActivity(Context context, String mail) {
        start(context, new Intent(context, FindPswLastActivity.class).putExtra("email", mail));
    }

    public static void startMineActivity(Context context, String userInfo) {
        start(context, new Intent(context, MineActivity.class));
    }

    public static void startUserMessageActivity(Context context, String userInfo) {
        start(context, new Intent(context, UserMessageActivity.class));
    }

    public static void startUserMsg_SettingActivity(Context context, int type, String user) {
        start(context, new Intent(context, UserMsg_SettingActivity.class).putExtra("type", type).putExtra("user", user));
    }

    public static void startChangePswActivity(Context context) {
        start(context, new Intent(context, ChangePswActivity.class));
    }

    public static void startCheckVersionActivity(Context context) {
        start(context, new Intent(context, CheckVersionActivity.class));
    }

    public static void startSuggestionActivity(Context context) {
        start(context, new Intent(context, SuggestionActivity.class));
    }

    public static void startSettingActivity(Context context) {
        start(context, new Intent(context, SettingActivity.class));
    }

    public static void startDownLoadActivity(Context context) {
        start(context, new Intent(context, DownLoadActivity.class));
    }

    public static void startEventDeviceActivity(Context context) {
        start(context, new Intent(context, EventDeviceActivity.class));
    }

    public static void startCloudDeviceActivity(Context context) {
        start(context, new Intent(context, CloudDeviceActivity.class));
    }

    public static void startServiceActivity(Context context, EqupInfo info) {
        start(context, new Intent(context, ServiceActivity.class).putExtra("equpInfo", info));
    }

    public static void startWebActivity(Context context) {
        start(context, new Intent(context, WebviewActivity.class));
    }

    public static void startCloudVideoActivity(Context context, String deviceId) {
        start(context, new Intent(context, CloudVideoActivity.class).putExtra("deviceId", deviceId));
    }

    public static void startShakeActivity(Context context) {
        start(context, new Intent(context, ShakeActivity.class));
    }

    /**
     * @param deviceInfo a shared device as "id;user;password"
     */
    public static void startAddDeviceEditActivity(Context context, String deviceInfo, int tag) {
        start(context, new Intent(context, AddDeviceEditActivity.class).putExtra("deviceId", deviceInfo).putExtra("tag", tag));
    }

    public static void startDemostrationActivity(Context context, String deviceName, boolean isVR) {
        start(context, new Intent(context, DemostrationActivity.class).putExtra("deviceString", deviceName).putExtra("isVR", isVR));
    }

    /**
     * @param type 1 adds a direct device, 2 edits the given one
     */
    public static void startDirectAddDeviceActivity(Context context, int type, RtspDeviceInfo info) {
        start(context, new Intent(context, DirectAddDeviceActivity.class).putExtra("type", type).putExtra("content", info));
    }

    /**
     * @param position the picture shown first; -2 opens it to view only
     */
    public static void startImageBrowseActivity(Activity activity, ArrayList<String> images, int position) {
        start(activity, new Intent(activity, ImageBrowseActivity.class).putStringArrayListExtra("images", images).putExtra("position", position));
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
