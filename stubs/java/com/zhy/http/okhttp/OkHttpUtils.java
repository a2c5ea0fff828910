/*
 * Working replacement for the okhttputils library (com.zhy.http.okhttp), which no registry serves.
 * Written from this app's calls only: it hands every request on to okhttp3 and delivers callbacks on
 * the main thread. Only the members the app calls exist.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFileBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point: holds the OkHttpClient that every request uses and makes the request builders.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private final OkHttpClient okHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * Sets the client for all later requests (the application does this once at start).
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            instance = new OkHttpUtils(okHttpClient);
        }
        return instance;
    }

    /**
     * The instance set by initClient, or one with a default client if none was set.
     */
    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(null);
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** GET with query parameters. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** POST of a form: url-encoded, or multipart when files are added. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** POST of a string body (e.g. JSON). */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /** POST of a file as the whole body. */
    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }
}
