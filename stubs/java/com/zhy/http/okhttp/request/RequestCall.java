/*
 * Part of the working replacement for the okhttputils library (com.zhy.http.okhttp), which no
 * registry serves: one built request, run through okhttp3 either synchronously (execute()) or in
 * the background with its callback answered on the main thread (execute(Callback)).
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /** The id handed to every callback method (no caller sets one). */
    private static final int ID = 0;

    private final Request request;
    private final RuntimeException buildError;
    private long connTimeOut;
    private volatile Call call;
    private volatile boolean canceled;

    /**
     * @param request    the request to run, or null when it could not be built
     * @param buildError why it could not be built
     */
    public RequestCall(Request request, RuntimeException buildError) {
        this.request = request;
        this.buildError = buildError;
    }

    /**
     * Connect timeout of this call in milliseconds.
     */
    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * Runs the request on the calling thread; the caller owns (and closes) the response.
     */
    public Response execute() throws IOException {
        if (request == null) {
            throw new IOException("request could not be built: " + buildError.getMessage(), buildError);
        }
        return newCall().execute();
    }

    /**
     * Runs the request in the background. parseNetworkResponse runs there; onResponse / onError
     * (and FileCallBack's inProgress) run on the main thread. A reply other than 2xx is an error.
     */
    public void execute(final Callback callback) {
        if (request == null) {
            sendError(callback, null, new IOException("request could not be built: " + buildError.getMessage(), buildError));
            return;
        }
        Call newCall = newCall();
        newCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(callback, call, new IOException("Canceled"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(callback, call, new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    Object result = callback.parseNetworkResponse(response, ID);
                    sendResponse(callback, result);
                } catch (Exception e) {
                    sendError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Cancels the running call; a call not yet started is cancelled as it starts.
     */
    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private Call newCall() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        Call newCall = client.newCall(request);
        call = newCall;
        if (canceled) {
            newCall.cancel();
        }
        return newCall;
    }

    private static void sendError(final Callback callback, final Call call, final Exception e) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendResponse(final Callback callback, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, ID);
            }
        });
    }
}
