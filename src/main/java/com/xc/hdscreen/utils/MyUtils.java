package com.xc.hdscreen.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Assorted helpers.
 */
public class MyUtils {

    /** Deletes a file, or a directory with everything in it. */
    public static void delFileOrDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFileOrDirectory(child);
                }
            }
        }
        file.delete();
    }

    public static float dp2px(Context context, float dpVal) {
        return dpVal * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The file path of a picked image: the MediaStore DATA column of a content Uri, the path of a
     * file Uri; when neither is known, the Uri text (Glide loads that too). Null for a null Uri.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e("MyUtils", "getRealPathFromURI " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path != null ? path : uri.toString();
    }
}
