/*
 * Downloads run one OkHttp call per file on the client's worker threads, each with a Task record
 * kept in a shared list while it runs. A response body is streamed to the target file in 8 KB
 * chunks with a progress callback after each chunk. On failure or cancellation the partial file is
 * deleted and the listener is told whether a toast is due. cancelDownloadFile sets a Task's
 * volatile flag and cancels its call, and the worker thread checks that flag when it finishes.
 */
package com.xc.hdscreen.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file over HTTP into external storage, reporting progress; a download can be
 * cancelled by its file name or its url, which also deletes the partial file. Callbacks come on
 * okhttp's worker thread.
 */
public class DownloadUtil {

    /**
     * Created lazily by initDownloadUtil, so every caller shares one client and one task list.
     */
    private static DownloadUtil downloadUtil;

    private final OkHttpClient okHttpClient = new OkHttpClient();
    /** Downloads in progress. */
    private final List<Task> tasks = new ArrayList<Task>();

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /** progress 0..100, bytes received so far, total bytes (-1 when the server sent none). */
        void onDownloading(int progress, long sum, long total);

        /** showToast is false when the download was cancelled. */
        void onDownloadFailed(boolean showToast);
    }

    /**
     * Per-download record; cancelled is written by the cancelling thread and read on the OkHttp
     * worker, hence volatile.
     */
    private static class Task {
        final String url;
        final String fileName;
        final File file;
        Call call;
        volatile boolean cancelled;

        Task(String url, String fileName, File file) {
            this.url = url;
            this.fileName = fileName;
            this.file = file;
        }
    }

    /**
     * Synchronized, so two first calls at the same moment still create only one instance.
     */
    public static synchronized DownloadUtil initDownloadUtil() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Downloads url to &lt;external storage&gt;/saveDir/fileName.
     */
    public void download(String url, String fileName, String saveDir, final OnDownloadListener listener) {
        // The path is joined as text, so saveDir needs a leading separator; getDir creates the
        // folders if they are missing.
        File dir = FileUtil.getDir(Environment.getExternalStorageDirectory() + saveDir);
        final Task task = new Task(url, fileName, new File(dir, fileName));
        Request request;
        try {
            // OkHttp rejects a malformed url with a runtime exception; it is reported as a failure
            // with a toast before any task is registered.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            LogUtil.e("DownloadUtil", "bad url " + url);
            listener.onDownloadFailed(true);
            return;
        }
        // The call is set under the same lock as the list insert, so a cancel that finds this task
        // also sees its call.
        synchronized (tasks) {
            tasks.add(task);
            task.call = okHttpClient.newCall(request);
        }
        task.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("DownloadUtil", "download failed " + e);
                failed(task, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body counts as failure; closing the response
                // releases its connection.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    failed(task, listener);
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // contentLength is -1 when the server gives no length.
                    long total = body.contentLength();
                    is = body.byteStream();
                    fos = new FileOutputStream(task.file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For example, 4096 of 8192 bytes gives 50; with an unknown total,
                        // progress stays 0 while sum still grows.
                        int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        listener.onDownloading(progress, sum, total);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // A cancel during the read makes the stream throw, which lands here; failed
                    // then passes showToast false, because the flag was set before the cancel.
                    LogUtil.e("DownloadUtil", "download failed " + e);
                    FileUtil.closeQuietly(fos);
                    FileUtil.closeQuietly(is);
                    response.close();
                    failed(task, listener);
                    return;
                }
                FileUtil.closeQuietly(fos);
                FileUtil.closeQuietly(is);
                response.close();
                synchronized (tasks) {
                    tasks.remove(task);
                }
                // A cancel that arrives after the last chunk was read still wins: the finished
                // file is deleted and reported as a silent failure.
                if (task.cancelled) {
                    task.file.delete();
                    listener.onDownloadFailed(false);
                } else {
                    listener.onDownloadSuccess();
                }
            }
        });
    }

    /**
     * Stops the download whose file name or url is given and deletes its file.
     */
    public void cancelDownloadFile(String fileNameOrUrl) {
        // Matches are collected under the lock and cancelled outside it; every task whose name or
        // url matches is stopped, not only the first.
        List<Task> found = new ArrayList<Task>();
        synchronized (tasks) {
            for (Task task : tasks) {
                if (task.fileName.equals(fileNameOrUrl) || task.url.equals(fileNameOrUrl)) {
                    found.add(task);
                }
            }
            tasks.removeAll(found);
        }
        for (Task task : found) {
            // The flag is set before cancelling, so the worker's resulting failure is reported
            // without a toast.
            task.cancelled = true;
            if (task.call != null) {
                task.call.cancel();
            }
            task.file.delete();
        }
    }

    /**
     * Removing an already removed task does nothing, so this is fine after a cancel; a toast is
     * shown only when the user did not cancel.
     */
    private void failed(Task task, OnDownloadListener listener) {
        synchronized (tasks) {
            tasks.remove(task);
        }
        task.file.delete();
        listener.onDownloadFailed(!task.cancelled);
    }
}
