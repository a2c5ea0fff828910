/*
 * The process-wide Application. onCreate sets the language, stores a static self reference,
 * configures OkHttp and the native player, and initializes every manager singleton with this
 * context. It also keeps an in-memory key/value map and a list of soft references to open
 * activities, which exit() uses to finish them all. getLocalZoom and getDST work out the time-zone
 * offset and DST savings from the system zone and a cached "itemchoose" value.
 */
package com.xc.hdscreen.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.xc.hdscreen.db.DBUtils;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.AppCacheManager;
import com.xc.hdscreen.manage.ChatManager;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.DeviceNativeManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.manage.SendSuggManager;
import com.xc.hdscreen.manage.TestDeviceControllerManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.utils.LanguageUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so getContext() returns null for any code that runs before that.
     */
    public static MyApplication application;

    public static Context getContext () {
        return application;
    }

    @Override
    protected void attachBaseContext (Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // Runs before the static reference is set, so LanguageUtils gets this instance directly
        // rather than through getContext().
        LanguageUtils.setLanguages(this);
        application = this;
        LogUtil.debugLog("myapplication start");

        // 使用系统默认的证书校验
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        // A default OkHttpClient, so the platform's standard certificate checks apply to requests
        // sent through OkHttpUtils.
        OkHttpUtils.initClient(okHttpClient);
        NativeMediaPlayer.JniInitClassToJni();

        StringCache.getInstance().init(this);
        setManager();
        ViewTarget.setTagId(R.id.tag_glide);
        PlatformManager.setContext(this.getApplicationContext());
    }

    public int getLocalZoom () {//处理当地时间与 标准时区换算
        return getZoom(); //得到时区偏移量
    }

    private int getZoom () {
        int zone;
        Calendar rightNow = new GregorianCalendar();

        zone = rightNow.get(Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is in milliseconds. Example: UTC+8 gives 28800000, which becomes 28800 after
        // the division below. With itemchoose "+2", the parsed 2 is multiplied by 60, giving 28800
        // + 120 = 28920. A leading '+' is stripped before parsing, and any non-numeric cached
        // value makes parseInt throw NumberFormatException.
        System.out.print("时区：" + rightNow.getTimeZone().getID() + "  偏移量::" + zone);
        String itemchoose = StringCache.getInstance().queryCache("itemchoose", "0");
        LogUtil.debugLog("offset ===" + itemchoose);
        int result;
        if (itemchoose.startsWith("+")) {
            result = Integer.parseInt(itemchoose.substring(1, itemchoose.length()));
        } else {
            result = Integer.parseInt(itemchoose);
        }
        zone = zone / 1000;
        result = zone + result * 60;
        LogUtil.debugLog("offset ===result=" + result);
        return result;
    }

    private String cachedChoice;

    public int getDST () {//获取夏令时
        Calendar rightNow = Calendar.getInstance();
        TimeZone timeZone = rightNow.getTimeZone();

        LogUtil.debugLog("timeZone==" + timeZone);
        // The returned value comes only from getDSTSavings() of the default zone, in milliseconds
        // (for example 3600000, or 0 without DST). The branches here log and update cachedChoice
        // but do not change that result.
        if (StringCache.getInstance().queryCache("itemchoose", "").equals("0")) {
            getZoom();
        } else {
            if (timeZone.useDaylightTime()) {
                int cur = rightNow.get(Calendar.MINUTE);
                cachedChoice = StringCache.getInstance().queryCache("itemchoose", "0");
                cur += Integer.parseInt(cachedChoice) * 60;
                LogUtil.debugLog("cur===" + cur);
            }
        }
        return timeZone.getDSTSavings();
    }


    /**
     * 临时数据存储
     */
    private Map<String, Object> datas = new HashMap<>();

    /**
     * Values are held only in memory in a plain HashMap, so they are lost when the process ends.
     * getData returns null for any key never saved.
     */
    public void saveData (String key, Object value) {
        datas.put(key, value);
    }

    public Object getData (String key) {
        return datas.get(key);
    }

    private void setManager () {
        // Each manager is initialized with the application context in this order. StringCache is
        // initialized again here after its earlier init in onCreate.
        AppCacheManager.getInstance().init(this);
        LocaleFileManager.getInstance().init(this);
        AccountManager.getInstance().init(this);
        DeviceCateManager.getInstance().init(this);
        DeviceControllerManager.getInstance().init(this);
        GroupManager.getInstance().init(this);
        DBUtils.getInstance().init(this);
        TestDeviceControllerManager.getInstance().init(this);
        UserControllerManager.getInstance().init(this);
        StringCache.getInstance().init(this);
        SendSuggManager.getinstance().init(this);
        ChatManager.getInstace().init(this);
        DeviceNativeManager.getInstance().init(this);
    }


    /**
     * 添加到activity容器中
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();


    /**
     * 添加Activity 引用
     *
     * @param activity
     */
    public void addActivity (Activity activity) {
        // Walks the list, dropping references the GC has cleared and adjusting i and size so that
        // no entry is skipped. If the activity is already present, it is swapped into the last
        // slot instead of being added twice. Example: [A,B,C] plus A becomes [C,B,A].
        int size = activitys.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity act = reference.get();
            if (act == null) {
                activitys.remove(reference);
                i--;
                size--;
            } else {
                if (act == activity) {
                    if (i != --size) {
                        Collections.swap(activitys, i, size);
                    }
                    return;
                }
            }
        }
        // Reached only when no live entry matched, so each activity appears at most once.
        activitys.add(new SoftReference<Activity>(activity));
    }

    /**
     * 销毁 Activity 引用
     *
     * @param activity
     */
    public void destoryActivity (Activity activity) {
        // Removes the first live entry matching the activity. Cleared references are left for
        // addActivity to prune.
        int size = activitys.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity act = reference.get();
            if (act != null) {
                if (act == activity) {
                    activitys.remove(reference);
                    return;
                }
            }
        }
    }

    public void exit () {
        // Finishes every activity that is still reachable. The list itself is not cleared here.
        for (SoftReference<Activity> reference : activitys) {
            Activity activity = reference.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
