/*
 * Lays out the app's folder tree on external storage and offers helpers for the images kept there.
 * Every folder path comes from getPath(int), which joins the storage root, the app-name string and
 * a subfolder chosen by index. init stores the Context, creates all folders through initSDCard,
 * then trims the picture cache on a background thread. Before init, ctx is null, so getPath
 * returns an empty string and folder creation is skipped. Image helpers shrink pictures by JPEG
 * quality or by decode sampling, launch the system camera to write into these folders, and save or
 * look up device thumbnails by serial number.
 */
package com.xc.hdscreen.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * One shared instance comes from getInstance, while the Context is kept in a static field, so
 * paths resolve the same for every caller once init has run.
 */
public class LocaleFileManager implements IManager {
    private final static String userPicListMainPath = "picList"; // 根目录下成图片的路径
    private final static String deviceCachePath = "devicePicCache"; // 根目录下缓存图片的路径
    private final static String picCachePath = "picCache"; // 根目录下缓存图片的路径
    private final static String userIconSDCardName = "userPicCache"; // 图片缓存文件名
    public static final String userIconName = "userIcon.jpeg";
    private final static String deviceUpgradeDir = "upgradeDir";//设备程序升级目录名称
    private final static String appUpgradeDir = "androidUpgrade";//app程序升级目录名称
    private final static String videoImgDir = "image";//图片存放路径
    /**
     * Both download folders sit under one downloadFile parent, and mkdirs creates that parent
     * along the way.
     */
    private final static String downloadingDir = "downloadFile"
            + File.separator + "downing"; //下载但没有完成的视频放在SD卡的临时目录
    private final static String downloadokDir = "downloadFile"
            + File.separator + "downSuccess"; //下载成功后存放文件的位置
    private final static String postFilePath = "postfile"; //上传文件存放的位置
    public final static String downloadFileName = "deviceUpgradeFile.FLS"; //升级后的文件名


    /**
     * Must equal the number of SD_CARD_* indices below (0 to 10). initSDCard creates folders only
     * for indices under this count, so a new index needs this raised too.
     */
    private final static int sumSDCard = 11; // sd卡下目录个数

    public final static int SD_CARD_MAIN_PATH = 0;
    public final static int SD_CARD_USER_ICON_PATH = 1;
    public final static int SD_CARD_USER_PIC_MAIN_PATH = 2;
    public final static int SD_CARD_PIC_CACHE_PATH = 3;
    public final static int SD_CARD_DEVICE_PIC_CACHE = 4;
    public final static int SD_CARD_UPGRADE_DIR = 5;
    public final static int SD_CARD_APP_UPGRADE_DIR = 6;
    public final static int SD_CARD_VIDEO_DIR = 7;
    public final static int SD_CARD_DOWNING_DIR = 8; //下载中的目录
    public final static int SD_CARD_DOWNSUCCESS_DIR = 9; //下载成功的目录
    public final static int SD_CARD_POST_DIR = 10; //上传文件时的转存目录


    /**
     * Sent as Message.what to the handler given to compressImageByQuality, once the write has
     * failed or succeeded.
     */
    private final static int CompressImgError = 198;
    public final static int CompressImgOK = 199;

    private static LocaleFileManager localeFileManager;
    /**
     * This is a resource id, not text. The main folder name is the app-name string, read through
     * ctx each time a path is built.
     */
    private static final int SDCardMainName = R.string.app_name;// sd卡主目录名

    private static Context ctx;
    private static final String TAG = "LocaleFileManager";

    private LocaleFileManager() {

    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still share one
     * object.
     */
    public static LocaleFileManager getInstance() {
        synchronized (LocaleFileManager.class) {
            if (localeFileManager == null) {
                localeFileManager = new LocaleFileManager();
            }
            return localeFileManager;
        }
    }

    /**
     * 根据图片的品质
     */

    public static void compressImageByQuality(final Bitmap bitmap, final String imgPath, final Handler handler) {

        // Encoding and writing run on a new thread, so the call returns at once and the outcome
        // arrives only through the handler, if one is given.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int defQuality = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//品质压缩
                int options = defQuality;
                // Steps quality down by 10 while the output exceeds 100 KB; integer division lets
                // up to 102399 bytes pass. From 100 it tries 90, 80 and so on down to 0, so there
                // are at most ten re-encodings, and the break at 0 ends the loop even if the image
                // is still too large.
                while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                    baos.reset();// 重置baos即清空baos
                    // 这里压缩options%，把压缩后的数据存放到baos中
                    options -= 10;
                    if (options < 0) {
                        options = 0;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    if (options == 0) {
                        break;
                    }
                }
                FileOutputStream out = null;
                try {
                    // Overwrites any file at imgPath. If the parent folder is missing, the
                    // constructor throws, and that is reported as CompressImgError.
                    out = new FileOutputStream(new File(imgPath));
                    out.write(baos.toByteArray());
                    out.flush();
                    out.close();
                    if (handler != null) {
                        handler.sendEmptyMessage(CompressImgOK);
                    }
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(CompressImgError);
                    }
                } finally {
                    FileUtil.closeQuietly(out);
                }
            }
        }).start();
    }

    /**
     * No handler is passed, so the caller is not told when the background write ends.
     */
    public static void compressImageByQuality(Bitmap bitmap, final String imgPath) {
        compressImageByQuality(bitmap, imgPath, null);
    }

    /**
     * 根据图片的像素压缩
     * outFilePath 输出的文件
     */

    public static void compressImageByPixel(String imgPath, float defalePixel, String outFilePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first decode pass reads only width and height; no pixel memory is allocated.
        newOpts.inJustDecodeBounds = true;//只读入图片不加载到内存中
        BitmapFactory.decodeFile(imgPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float setSize = defalePixel;
        int be = 1;
        // Divides the longer side by the target size. Example: 1000x800 with target 120 gives be =
        // 8, so inSampleSize is 9. When width equals height, or the longer side fits within the
        // target, be stays 1 and inSampleSize becomes 2.
        if (w > h && w > setSize) {
            be = (int) (newOpts.outWidth / setSize);
        } else if (w < h && h > setSize) {
            be = (int) (newOpts.outHeight / setSize);
        }
        //inSampleSize==2 表示出来的图片缩小一倍 ，inSampleSize==3表示缩小1/3 inSampleSize==10 缩小十分之一
        newOpts.inSampleSize = be + 1;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
        Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath, newOpts);
        // If the file cannot be decoded, outFilePath is left untouched and nothing is reported.
        if (bitmap1 == null) {
            return;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Sampled images are always written at fixed JPEG quality 50.
        bitmap1.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);//品质压缩50

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(outFilePath));
            out.write(outputStream.toByteArray());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    /**
     * Shrinks the stored user icon in place, reading and writing the same file, with 120 as the
     * target size.
     */
    public void compressIcon() {
        String path = getPath(SD_CARD_USER_ICON_PATH) + File.separator + userIconName;
        compressImageByPixel(path, 120f, path);
    }

    /**
     * 打开相机拍照
     *
     * @param a
     * @param RESULT_CODE
     */
    public void openSystemCamearTake(Activity a, int RESULT_CODE, int folder_path) {
        openSystemCamearTake(a, RESULT_CODE, folder_path, userIconName);
    }

    /**
     * 打开相机拍照
     *
     * @param a
     * @param RESULT_CODE
     */
    public void openSystemCamearTake(Activity a, int RESULT_CODE, int folder_path, String search_filename) {
        System.out.println("cs=======search_filename" + search_filename);

        File f;
        // The icon name goes straight into the chosen folder. Any other name goes into a pai
        // subfolder, which is created here when absent.
        if(search_filename.equals(userIconName)) {
            f = new File(LocaleFileManager.getInstance().getPath(folder_path));
        }else {
            f = new File(LocaleFileManager.getInstance().getPath(folder_path) + "/pai");
        }
        if (!f.exists()) {
            f.mkdirs();
        }
        File f2 = new File(f, search_filename);
        // Any earlier file with the same name is removed before the camera is asked to write
        // there.
        if (f2.exists()) {
            f2.delete();
        }
        System.out.println("cs=======search_filenameUri.fromFile(f)" + Uri.fromFile(f2));
        openSystemCamearTake(a, RESULT_CODE, Uri.fromFile(f2));
    }


    /**
     * 打开相机拍照
     *
     * @param a
     * @param RESULT_CODE
     */
    public void openSystemCamearTake(Activity a, int RESULT_CODE, Uri uri) {
        // Returns without starting the camera if either argument is null. The photo is written to
        // uri, and the result returns to the Activity's onActivityResult with RESULT_CODE.
        if (a == null || uri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        a.startActivityForResult(intent, RESULT_CODE);
    }

    /**
     * Removes the icon file returned by getIcon when it exists; the result of delete is not
     * checked.
     */
    private void delIcon() {
        File f = getIcon();
        if (f.exists()) {
            f.delete();
        }
    }

    public File getIcon() {
        return new File(getPath(SD_CARD_USER_ICON_PATH), userIconName);
    }

    /**
     * Must run before any path lookup. Folders are created synchronously on the calling thread,
     * and only then is the cache size check started.
     */
    public void init(Context ctx) {
        this.ctx = ctx;
        initSDCard();
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkCacheSize();
            }
        }).start();
    }


    private void checkCacheSize() {
        // 50 MB is 52,428,800 bytes. Over that limit the whole picCache folder is deleted, not
        // only old files, and initSDCard recreates it empty.
        long maxCache = 50 * 1024 * 1024; // 50MB
        String path = getPath(SD_CARD_PIC_CACHE_PATH);
        File f = new File(path);
        if (f.exists()) {
            long size = computeDirSize(f);
            if (size > maxCache) {
                MyUtils.delFileOrDirectory(f);
                initSDCard();
            }
        }
    }

    /**
     * Sums file lengths recursively. Returns 0 for null, missing or non-directory input, and for a
     * folder whose listing returns null.
     */
    private long computeDirSize(File file) {
        long size = 0;
        if (file == null || !file.exists() || !file.isDirectory()) {
            return size;
        }
        File[] fileList = file.listFiles();
        if (fileList == null) {
            return size;
        }
        for (File f : fileList) {
            if (f.isFile()) {
                size += f.length();
            } else {
                size += computeDirSize(f);
            }
        }
        return size;
    }

    /**
     * Clears the picture cache, the user icon folder and the device thumbnails, then recreates
     * every folder so later writes still find their parents.
     */
    public void delSDCache() {
        File file_1 = new File(getPath(SD_CARD_PIC_CACHE_PATH)); // 图片缓存目录
        File file_2 = new File(getPath(SD_CARD_USER_ICON_PATH));

        File file_3 = new File(getPath(SD_CARD_DEVICE_PIC_CACHE));

        if (file_1.exists()) {
            MyUtils.delFileOrDirectory(file_1); // 删除图片缓存目录
        }
        if (file_2.exists()) {
            MyUtils.delFileOrDirectory(file_2); // 删除用户头像
        }
        if (file_3.exists()) {
            MyUtils.delFileOrDirectory(file_3); // 删除设备图片缓存
        }
        initSDCard();
    }

    /**
     * mkdir creates only the last level, so this relies on picList already existing from
     * initSDCard.
     */
    private void createDevicePicPath(String userName) {
        File f = new File(getPath(SD_CARD_USER_PIC_MAIN_PATH) + File.separator
                + userName);
        if (!f.exists()) {
            f.mkdir();
        }
    }


    private void initSDCard() {
        for (int a = 0; a < sumSDCard; a++) {
            createSDCardPath(a);// 创建目录
        }
    }


    /**
     * Gives a per-user folder under picList. Colons are stripped first, so AA:BB maps to folder
     * AABB. The folder is created on each call, and an empty name returns null.
     */
    public String getPath(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        userName = userName.replace(":", "");
        createDevicePicPath(userName);
        return getPath(SD_CARD_USER_PIC_MAIN_PATH) + File.separator + userName;
    }

    /**
     * Returns a relative path without the storage root, unlike getPath(SD_CARD_APP_UPGRADE_DIR).
     * It reads ctx directly, so init must have run.
     */
    public String getAppUpgradeDir() {
        return ctx.getString(SDCardMainName) + File.separator + appUpgradeDir;
    }

    /**
     * Builds root plus app name plus subfolder for the index. An index outside 0 to 10 falls to
     * default and returns only the storage root with its trailing separator.
     */
    public String getPath(int floder_num) {
        if (ctx == null) {
            return "";
        }
        String path = getSDCardRootPath();
        switch (floder_num) {
            case SD_CARD_MAIN_PATH:// 获取主路径
                path += ctx.getString(SDCardMainName);
                break;
            case SD_CARD_USER_ICON_PATH:// 保存图片路径
                path += ctx.getString(SDCardMainName) + File.separator
                        + userIconSDCardName;
                break;
            case SD_CARD_USER_PIC_MAIN_PATH: // 保存图片路径
                path += ctx.getString(SDCardMainName) + File.separator
                        + userPicListMainPath;
                break;
            case SD_CARD_PIC_CACHE_PATH: // 保存图片缓存路径
                path += ctx.getString(SDCardMainName) + File.separator
                        + picCachePath;
                break;
            case SD_CARD_DEVICE_PIC_CACHE: // 保存视频缩影图缓存路径
                path += ctx.getString(SDCardMainName) + File.separator
                        + deviceCachePath;
                break;
            case SD_CARD_UPGRADE_DIR:
                path += ctx.getString(SDCardMainName) + File.separator
                        + deviceUpgradeDir;
                break;
            case SD_CARD_APP_UPGRADE_DIR:
                path += ctx.getString(SDCardMainName) + File.separator
                        + appUpgradeDir;
                break;
            case SD_CARD_VIDEO_DIR:
                path += ctx.getString(SDCardMainName) + File.separator
                        + videoImgDir;
                break;
            case SD_CARD_DOWNING_DIR:
                path += ctx.getString(SDCardMainName) + File.separator
                        + downloadingDir;
                break;
            case SD_CARD_DOWNSUCCESS_DIR:
                path += ctx.getString(SDCardMainName) + File.separator
                        + downloadokDir;
                break;
            case SD_CARD_POST_DIR:
                path += ctx.getString(SDCardMainName) + File.separator
                        + postFilePath;
                break;
            default:
                break;
        }
        return path;
    }

    public String getDevicePicCacheDir() {
        return getPath(SD_CARD_DEVICE_PIC_CACHE);
    }

    /**
     * Looks up the thumbnail that savePic2DeviceCache wrote for this serial. Returns null when the
     * serial is empty, the folder path is empty or no file exists.
     */
    public File isHas(String deviceSN) {
        if (TextUtils.isEmpty(deviceSN)) {
            return null;
        }
        String dir = getDevicePicCacheDir();
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File f = new File(dir, deviceSN + ".jpg");
        if (f.exists()) {
            return f;
        }
        return null;
    }

    /**
     * Writes <serial>.jpg at JPEG quality 50 into the device thumbnail folder, replacing any older
     * copy. Null or empty input, or a file that cannot be opened, just ends the call.
     */
    public void savePic2DeviceCache(Bitmap bm, String deviceSN) {
        if (bm == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceSN)) {
            return;
        }
        String dir = getDevicePicCacheDir();
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File savePath = new File(dir, deviceSN + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    /**
     * 删除所有缓存的设备视频图像
     */
    public void delPicCache() {
        MyUtils.delFileOrDirectory(new File(getPath(SD_CARD_PIC_CACHE_PATH)));
    }

    /**
     * Removes one named file from the picture cache; the result of delete is ignored.
     */
    public void delPicCache(String picName) {
        File removeFile = new File(getPath(SD_CARD_PIC_CACHE_PATH), picName);
        removeFile.delete();
    }

    private String getSDCardRootPath() {
        File file = Environment.getExternalStorageDirectory();

        // The trailing separator lets getPath append the app folder name directly.
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * 创建指定目录
     */
    private void createSDCardPath(int folder_num) {
        String path = getPath(folder_num);
        // Skips the empty path that getPath returns before init.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 删除主目录下的所有文件
     */
    public void delAll() {
        // Removes the whole app folder tree; the folders are not recreated afterwards.
        delDir(SD_CARD_MAIN_PATH);
    }

    /**
     * Returns false when nothing exists at the path. A plain delete works only on files and empty
     * folders, so on failure it falls back to the recursive delete below and returns that result.
     */
    public boolean delDir(int type) {
        String path = getPath(type);
        File f = new File(path);
        if (f.exists()) {
            boolean delResult = f.delete();
            if (!delResult) {// 如果文件的删除失败。判断是文件还是目录
                return delDir(f);//删除目录
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes depth-first. Each child that cannot be deleted directly, such as a non-empty folder,
     * is emptied recursively, then this folder is deleted. The return value reports only that last
     * delete.
     */
    private boolean delDir(File f) {
        File[] fs = f.listFiles();
        if (fs != null) {
            for (File fsTem : fs) {
                if (!fsTem.exists() || !fsTem.delete()) {
                    delDir(fsTem);
                }
            }
        }
        return f.delete();
    }
}
