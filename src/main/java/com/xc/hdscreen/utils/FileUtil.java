package com.xc.hdscreen.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File and time-text helpers.
 */
public class FileUtil {

    /** The directory at path, created with its parents when missing. */
    public static File getDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * An epoch time as text ("yyyy-MM-dd HH:mm:ss"); the server sends seconds, a 13-digit value is
     * taken as milliseconds. Text that is not a number comes back unchanged ("" for null).
     */
    public static String timedate(String time) {
        if (time == null) {
            return "";
        }
        long value;
        try {
            value = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        if (value < 100000000000L) {
            value *= 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(value));
    }

    /** An elapsed time in ms as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Whether the directory holds a file of that name. */
    public static boolean checkLinkedFiles(String dir, String fileName) {
        if (dir == null || fileName == null) {
            return false;
        }
        return new File(dir, fileName).isFile();
    }

    /** The files in the directory, or null when it does not exist. */
    public static List<File> getLinkedFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        List<File> result = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile()) {
                result.add(file);
            }
        }
        return result;
    }

    /** Closes c when it is not null; a failure to close is ignored. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
