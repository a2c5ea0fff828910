package com.xc.hdscreen.media;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorStringLoader;

import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.db.DBHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Album items as the live view leaves them (GLPlayView writes the jpeg, DevicePlayer adds the row through
 * DAO, a recording adds its .h264 and .mp4): names are "img_" or "thum_" + yyyy-MM-dd!HH,mm,ss.
 */
final class Album {

    private Album() {
    }

    /** A snapshot of the device taken at date ("2024-03-01") and time ("10,20,30"); returns its name. */
    static String picture(String date, String time, String device) throws IOException {
        String name = "img_" + date + "!" + time;
        jpeg(name);
        row("img", name, device);
        return name;
    }

    /** A recording: its thumbnail, raw stream and mp4, and the thumbnail's row; returns its name. */
    static String recording(String date, String time, String device) throws IOException {
        String name = "thum_" + date + "!" + time;
        jpeg(name);
        touch(file("h264", name + ".h264"));
        touch(file("video", name + ".mp4"));
        row("thum", name, device);
        return name;
    }

    static File file(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/" + folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    static File jpegOf(String name) {
        return file("image", name + ".jpeg");
    }

    /** Whether the image table still holds a row of this name. */
    static boolean hasRow(String name) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from image where time=?", new String[] {name});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Glide opens a local picture both as a stream and as a file descriptor; closing the descriptor needs
     * "--add-opens java.base/java.io=ALL-UNNAMED" on the test JVM, which fails the load without it. Until
     * then the picture is read from its stream only (setting back Glide's own loader afterwards).
     */
    static void streamOnlyPictures(boolean on) {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        if (on) {
            glide.register(String.class, ParcelFileDescriptor.class, new ModelLoaderFactory<String, ParcelFileDescriptor>() {
                public ModelLoader<String, ParcelFileDescriptor> build(Context context, GenericLoaderFactory factories) {
                    return null;
                }

                public void teardown() {
                }
            });
        } else {
            glide.register(String.class, ParcelFileDescriptor.class, new FileDescriptorStringLoader.Factory());
        }
    }

    private static void jpeg(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40 + name.length(), 120, 200));
        FileOutputStream out = new FileOutputStream(jpegOf(name));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private static void touch(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {0, 0, 0, 1});
        out.close();
    }

    private static void row(String tag, String name, String device) {
        ImageInfo info = new ImageInfo();
        info.setTag(tag);
        info.setCurrUser("");
        info.setdId(device);
        info.setTime(name);
        info.setdName(device);
        new DAO(RuntimeEnvironment.getApplication()).addImage(info);
    }
}
