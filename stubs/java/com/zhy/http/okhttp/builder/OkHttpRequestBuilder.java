/*
 * Part of the working replacement for the okhttputils library (com.zhy.http.okhttp), which no
 * registry serves: the parts every request builder shares (url, tag, headers).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected Map<String, String> headers = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /**
     * Sets a header; a second call with the same name replaces the value.
     */
    public T addHeader(String key, String value) {
        headers.put(key, value);
        return self();
    }

    /**
     * Makes the call. A request that cannot be built (bad url, missing file) still gives a call,
     * which reports the problem through onError (or throws it from execute()).
     */
    public RequestCall build() {
        try {
            return new RequestCall(createRequest(), null);
        } catch (RuntimeException e) {
            return new RequestCall(null, e);
        }
    }

    /** The okhttp3 request with url, tag and headers set, and the body of the concrete builder. */
    protected abstract Request createRequest();

    protected Request.Builder newRequestBuilder() {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
