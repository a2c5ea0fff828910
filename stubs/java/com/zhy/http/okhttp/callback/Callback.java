/*
 * Part of the working replacement for the okhttputils library (com.zhy.http.okhttp), which no
 * registry serves: the answer to a request. parseNetworkResponse runs on the background thread;
 * onResponse and onError run on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Turns a successful (2xx) reply into the result handed to onResponse. Runs in the background;
     * an exception thrown here goes to onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * The request failed (no reply, a reply other than 2xx, or parseNetworkResponse threw). call
     * may be null when no call was made.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
