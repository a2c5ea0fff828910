package com.xc.hdscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, as far as the tests need it (set up with Robolectric.setupContentProvider under
 * MediaStore.AUTHORITY): the gallery holds the one picture given to show, its file path in column 1
 * (_data) as a scanner queries it; and, since Android 11, a file address handed to the camera is scanned
 * into a content address that stands for the same file.
 */
public class MediaStoreProvider extends ContentProvider {

    private final List<File> files = new ArrayList<File>();
    private File shown;

    /** The picture the gallery holds. */
    public void show(File picture) {
        shown = picture;
    }

    /** The file a content address of a scan stands for. */
    public File file(Uri uri) {
        return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            files.add(new File(arg));
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (shown == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", "_display_name"});
        cursor.addRow(new Object[] {1, shown.getAbsolutePath(), shown.getName()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
