/*
 * Keeps app-wide key-value settings in one private SharedPreferences file through a lazily created
 * singleton, and looks up the account through DBUtils. init must be called with a Context first:
 * until then the putApp methods do nothing and the getApp methods return their defaults. Several
 * getters are read-once flags that reset the stored value as they read it. cacheOnTravelImg
 * rewrites the cached communication-channel message so that it points at image files saved on the
 * device.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.xc.hdscreen.db.DBUtils;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * App账号管理类
 *
 */
public class AppCacheManager implements IManager {

    private static final String APP_CONTENT_SHAREDPREFERENCES_STR = "app_application_content_sp";
    private static final String SessionSPKey = "contextSessionKey";

    private static final String startFirstKey = "startfirstkey";
    private static final String loginRemarkTag = "login_is_ok";

    private static AppCacheManager manager;

    private Context ctx;
    private DBUtils dbUtil;


    private SharedPreferences sp;

    private AppCacheManager() {

    }

    /**
     * Each call locks the class, so concurrent first calls still create just one instance.
     */
    public static AppCacheManager getInstance() {
        synchronized (AppCacheManager.class) {
            if (null == manager) {
                manager = new AppCacheManager();
            }

            return manager;
        }
    }


    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
        dbUtil = DBUtils.getInstance();


    }


    public static final String defAccount = "defaultAccount";

    public static final String defPassword = "12345678";


    /**
     * Needs init to have run, because dbUtil is only assigned there.
     */
    public String getAccount() {
        return dbUtil.getAccount();
    }

    /**
     * 保存通信频道推送过来的消息
     *
     * @param msg
     */
    public void saveOnTravelMSG(String msg) {
        // Empty messages are dropped, so this method cannot be used to clear the cached message.
        if (TextUtils.isEmpty(msg)) return;
        putAppStringSP("communitymsg", msg);
    }

    public String getOnTravelMsgCache() {

        return getAppStringSP("communitymsg", "");
    }

    /**
     * 删除通信频道图片缓存
     */
    public void delOntravelPicCache() {
        // Must match the folder cacheOnTravelImg writes into, or cached pictures would not be
        // removed.
        String cacheBasePath = LocaleFileManager.getInstance().getPath(3) + File.separator + "ontrcache" + File.separator + "ontravel";
        File file = new File(cacheBasePath);
        if (file.exists()) {
            MyUtils.delFileOrDirectory(file);
        }
    }


    /**
     * 缓存图片
     *
     * @param url
     * @param bitmap
     */
    public void cacheOnTravelImg(String url, Bitmap bitmap) {

        if (TextUtils.isEmpty(url) || null == bitmap || bitmap.isRecycled()) return;

        // URLs beginning with "file" already point at local files, including the URIs this method
        // writes into the cache, so they are not saved again.
        if (url.startsWith("file")) {//本地图片就不缓存

            return;
        }

        //保存原始数据
        String tempUrl = url.replace("/", "\\/");

        LogUtil.debugLog("appcachemanager##cacheImg start url = " + tempUrl);

        String cacheBasePath = LocaleFileManager.getInstance().getPath(3) + File.separator + "ontrcache" + File.separator + "ontravel";
        File file = new File(cacheBasePath);
        // The folder is created before the cache check, so it can exist even when nothing is
        // written.
        if (!file.exists()) file.mkdirs();

        String cacheJSON = getOnTravelMsgCache();//获取缓存的信息

        LogUtil.debugLog("appcachemanager##cacheImg cacheJSON = " + cacheJSON);

        if (TextUtils.isEmpty(cacheJSON)) return;

        String picName = null;
        String[] temps = tempUrl.split("/");
        if (null != temps) {
            picName = temps[temps.length - 1];
            LogUtil.debugLog("appcachemanager##cacheImg picName = " + picName);
        }

        // The picture is only written when the cached message mentions this URL, so images
        // unrelated to it are never stored.
        if (cacheJSON.contains(tempUrl) && !TextUtils.isEmpty(picName)) {//大体包含这个原始数据


            File picFile = new File(cacheBasePath, picName);


            //保存图片
            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(picFile);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                //保存数据
                String newCacheJSON = cacheJSON.replace(tempUrl, Uri.fromFile(picFile).toString());//替换数据
                saveOnTravelMSG(newCacheJSON);

                LogUtil.debugLog("appcachemanager##cacheImg end");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also closes the stream when compress or flush throws before the explicit close.
                FileUtil.closeQuietly(fileOutputStream);
            }

        }

    }

    public void savePai(String filePath) {  //保存拍拍视频的路径
        this.putAppStringSP("pai_file", filePath);
    }

    /**
     * Read-once: the stored path is cleared as it is returned, so a second call gets an empty
     * string.
     */
    public String getPai() {      //获取拍拍视频的路径
        String result = this.getAppStringSP("pai_file", "");
        this.putAppStringSP("pai_file", "");
        return result;
    }

    /**
     * 存一个可以更新的key
     *
     * @param type_key 0 表示通讯列表，1 图片列表
     */
    public void saveUpgrade(int type_key, boolean isUpgrate) {
        // Writes commit synchronously; type keys other than the two constants are ignored.
        getSP();
        switch (type_key) {
            case PhotoListUpdate_ID://图片列表刷新
                sp.edit().putBoolean("photolist_upgrade_list", isUpgrate).commit();
                break;
            case OnTravel_ID://通联列表刷新
                sp.edit().putBoolean("ontravel_upgrade_list", isUpgrate).commit();

                break;
            default:
                break;
        }

    }

    public static final int PhotoListUpdate_ID = 1;

    public static final int OnTravel_ID = 0;

    /**
     * 获取当前可更新视图的key，如果有的击会就更新一下这个数据
     */
    public boolean isCanUpgrade(int type_key) {
        // Read-and-reset: after saveUpgrade(PhotoListUpdate_ID, true) the first call returns true
        // and clears the flag, so the next call returns false until the flag is set again.
        boolean result = false;
        getSP();

        if (null == sp) return result;
        switch (type_key) {

            case PhotoListUpdate_ID://图片列表刷新

                result = sp.getBoolean("photolist_upgrade_list", false);
                saveUpgrade(type_key, false);
                break;
            case OnTravel_ID://通联列表刷新
                result = sp.getBoolean("ontravel_upgrade_list", false);
                saveUpgrade(type_key, false);

                break;
            default:
                break;
        }
        return result;
    }


    public String getSession() {
        return getAppStringSP(AppCacheManager.SessionSPKey, "");
    }

    /**
     * Opens the preference file once and keeps it; while ctx is null, sp stays null and callers
     * fall back on their null checks.
     */
    private void getSP() {
        if (this.ctx == null) return;
        if (null == sp) {
            sp = ctx.getSharedPreferences(APP_CONTENT_SHAREDPREFERENCES_STR, Context.MODE_PRIVATE);
        }
    }

    /**
     * true就是首次开启，false就是非首次开始
     *
     * @param value
     */
    private void saveStartFirst(boolean value) {
        putAppBooleanSP(startFirstKey, value);
    }

    /**
     * Defaults to true when the key has never been stored, then stores false, so only the first
     * call on a fresh install returns true.
     */
    public boolean isStartFirst() {
        boolean value = getAppBooleanSP(startFirstKey, true);
        if (value) {
            saveStartFirst(false);
        }
        return value;
    }

    /**
     * 保存session,要注意同步，多线程是有安全隐患的
     *
     * @param session
     */
    public synchronized void saveSession(String session) {
        putAppStringSP(SessionSPKey, session);
    }


    /**
     * 存取字符串格式
     *
     * @param key
     * @param value
     */
    public void putAppStringSP(String key, String value) {
        getSP();
        // Before init these writes are silently lost.
        if (null == sp) return;

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to disk before returning; its success result is ignored.
        editor.commit();
    }

    /**
     * 存取Int格式
     *
     * @param key
     * @param value
     */
    public void putAppIntSP(String key, int value) {
        getSP();
        if (null == sp) return;

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 存取boolean格式
     *
     * @param key
     * @param value
     */
    public void putAppBooleanSP(String key, boolean value) {
        getSP();
        if (null == sp) return;

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取字符串格式存储key的内容
     *
     * @param key
     * @param defaultValue
     */
    public String getAppStringSP(String key, String defaultValue) {
        getSP();
        // Without a preference file the caller's default is returned.
        if (null == sp) return defaultValue;

        return sp.getString(key, defaultValue);
    }

    /**
     * 获取Int格式存储key的内容
     *
     * @param key
     * @param defaultValue
     */
    public int getAppIntSP(String key, int defaultValue) {
        getSP();
        if (null == sp) return defaultValue;

        return sp.getInt(key, defaultValue);
    }


    /**
     * 获取boolean格式存储key的内容
     *
     * @param key
     * @param defaultValue
     */
    public boolean getAppBooleanSP(String key, boolean defaultValue) {
        getSP();
        if (null == sp) return defaultValue;

        return sp.getBoolean(key, defaultValue);
    }


}
