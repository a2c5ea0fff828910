/*
 * Wraps OkHttpUtils to send GET, JSON-POST, multipart form and raw-file requests whose Cookie
 * header carries a language code and a cached session id. Each constructor fills an HttpConfig,
 * turns it into a RequestCall through createRequest with a 5-second connect timeout, and sends it
 * at once when StringCache holds a non-empty "cookie". Without one, it queues the config in
 * waitWorks and calls requestCookie. requestCookie posts to the getCookie endpoint, stores the
 * returned data string as the cookie, then rebuilds and sends the queued configs, or fails each
 * queued callback with id 216. The static isGetCookieing flag is set while a cookie fetch is
 * running, and every constructor except the single-file one refuses new requests with id 216
 * during that window.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFileBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//关于此类usage
//new HTTPClient(method, url, param, requesCallback, tag);
public class HTTPClient {
    /**
     * Codes compared in createRequest. GET_METHOD and POST_METHOD are public for callers of the
     * first constructor; FORM_METHOD is set by the file constructors.
     */
    public static final int GET_METHOD = 0;
    public static final int POST_METHOD = 1;
    private static final int FORM_METHOD = 2;
    private static final int POST_FILE = 3;
    private HttpConfig httpConfig;
    private RequestCall call;
    private static final String TAG = "HTTPClient";
    /**
     * Static, so one cookie fetch blocks new requests from every instance. Volatile, so a write
     * from a callback thread is seen by threads that construct new clients.
     */
    private static volatile boolean isGetCookieing = false;
    private Response response;
    /**
     * Configs held back until a cookie exists. The list is per instance, so a cookie callback
     * replays or fails only the configs queued by the instance that called requestCookie.
     */
    private List<HttpConfig> waitWorks = new ArrayList<>();


    /**
     * Holds every input createRequest needs, so a request can be rebuilt after the cookie arrives
     * and picks up the new session id in its header.
     */
    class HttpConfig {
        private int method;
        private String url;
        private Map<String, String> params;
        private Map<String, File> paramsFile;
        private String fileKey;
        private Callback requestCallback;
        private Object tag;

        public int getMethod() {
            return method;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public Callback getRequestCallback() {
            return requestCallback;
        }

        public void setRequestCallback(Callback requestCallback) {
            this.requestCallback = requestCallback;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Map<String, File> getParamsFile() {
            return paramsFile;
        }

        public void setParamsFile(Map<String, File> paramsFile) {
            this.paramsFile = paramsFile;
        }

        public String getFileKey() {
            return fileKey;
        }

        public void setFileKey(String fileKey) {
            this.fileKey = fileKey;
        }

        @Override
        public String toString() {
            return "HttpConfig{" +
                    "method=" + method +
                    ", url='" + (url == null ? "null" : url) + '\'' +
                    ", params=" + (params == null ? "null" : params) +
                    ", fileKey = " + (fileKey == null ? "null" : fileKey) +
                    '}';
        }
    }

    /**
     * Sends a GET or JSON-POST request. With a null requestCallback the send is synchronous and
     * the response is closed unread, which blocks the calling thread.
     */
    public HTTPClient(int method, String url, Map<String, String> params, Callback requestCallback, Object tag) {
        // While a cookie fetch runs, the callback's onError receives a null call and a null
        // exception with id 216, so callbacks must handle a null exception, as the broadcasting
        // ones below do.
        if (isGetCookieing) {
            if (requestCallback != null) {
                requestCallback.onError(null, null, 216);
            }
            return;
        }

        httpConfig = new HttpConfig();
        httpConfig.setMethod(method);
        httpConfig.setUrl(url);
        httpConfig.setParams(params);
        httpConfig.setTag(tag);
        httpConfig.setRequestCallback(requestCallback);

        call = createRequest(httpConfig);
        System.out.println("HTTPClient###URL==== %s " + httpConfig.toString());
        // createRequest returns null for a method code it does not know, so nothing is sent and
        // the callback is never called.
        if (call == null) {
            return;
        }
        System.out.println("HTTPClient###URL=null=== %s " + httpConfig.toString());

        // 5 * 1000L gives a 5000 ms connect timeout.
        call.connTimeOut(5 * 1000L);

        // The request is not sent yet. It is rebuilt from the queued config once requestCookie has
        // stored a cookie.
        if (!hasCookie()) {
            waitWorks.add(httpConfig);
            requestCookie();
        } else {
            if (requestCallback == null) {
                try {
                    call.execute().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                call.execute(requestCallback);
            }
        }

    }

    /**
     * Uploads one file as a multipart form under fileKey, with an extra "filename" form field
     * holding the file's name.
     */
    public HTTPClient(String url, String fileKey, File file, Callback requestCallback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Map<String, File> paramsFile = new HashMap<>();
        paramsFile.put(fileKey, file);

        Map<String, String> params = new HashMap<>();
        params.put("filename", file.getName());

        httpConfig = new HttpConfig();
        httpConfig.setMethod(FORM_METHOD);
        httpConfig.setParams(params);
        httpConfig.setTag(null);
        httpConfig.setUrl(url);
        httpConfig.setFileKey(fileKey);
        httpConfig.setParamsFile(paramsFile);
        httpConfig.setRequestCallback(requestCallback);

        call = createRequest(httpConfig);
        if (call == null) {
            return;
        }

        call.connTimeOut(5 * 1000L);

        if (!hasCookie()) {
            waitWorks.add(httpConfig);

            // Unlike the other constructors, it does not refuse up front during a fetch. It still
            // queues the config, and if a fetch is already running it fails the callback at once
            // with id 216 instead of starting another fetch.
            if (!isGetCookieing) {
                requestCookie();
            } else if (requestCallback != null) {
                requestCallback.onError(null, null, 216);
            }

        } else {
            if (requestCallback == null) {
                try {
                    call.execute().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                call.execute(requestCallback);
            }
        }
    }

    /**
     * Multipart form with any number of files plus form parameters, tagged so OkHttpUtils can
     * identify the request by tag.
     */
    public HTTPClient(String url, Map<String, File> paramsFile, Map<String, String> param, Callback requestCallback, String fileKey, Object tag) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (isGetCookieing) {
            if (requestCallback != null) {
                requestCallback.onError(null, null, 216);
            }
            return;
        }

        httpConfig = new HttpConfig();
        httpConfig.setMethod(FORM_METHOD);
        httpConfig.setParams(param);
        httpConfig.setTag(tag);
        httpConfig.setUrl(url);
        httpConfig.setFileKey(fileKey);
        httpConfig.setParamsFile(paramsFile);
        httpConfig.setRequestCallback(requestCallback);

        call = createRequest(httpConfig);
        if (call == null) {
            return;
        }

        call.connTimeOut(5 * 1000L);
        if (!hasCookie()) {
            waitWorks.add(httpConfig);
            requestCookie();
        } else {
            if (requestCallback == null) {
                try {
                    call.execute().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                call.execute(requestCallback);
            }
        }
    }

    //发送文件的httpclient
    public HTTPClient(String uri, Map<String, File> paramsFile, Map<String, String> params, final Context context, final String action, String fileKey, Object tag) {

        // Turns the outcome into a broadcast: 601 on transport error, otherwise the "code" field
        // of the JSON body, or 501 when the body is not JSON.
        this(uri, paramsFile, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog("HTTPClient###addfile error===="+(e == null ? "null" : e.getMessage()));
                Action.actionBroadcast(context, 601, action);
            }

            @Override
            public void onResponse(String result, int id) {
                LogUtil.debugLog("HTTPClient###addfile response====" + result);
                // optInt yields 0 when "code" is missing or not numeric. For example, a body of
                // {"code":3} broadcasts 3, a body of "ok" fails parsing and broadcasts 501, and {}
                // broadcasts 0.
                int status = 501;

                try {
                    status = new JSONObject(result).optInt("code");
                } catch (JSONException e) {
                    status = 501;
                    e.printStackTrace();
                }
                Action.actionBroadcast(context, status, action);
            }

        }, fileKey, tag);

    }

    /**
     * JSON-POST whose result is broadcast under action, with the same status rules as the file
     * constructor above and no tag.
     */
    public HTTPClient(final Context context, String uri, Map<String, String> params, final String action) {
        this(POST_METHOD, uri, params, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog("httpclient#onerror error = " + (e == null ? "null" : e.getMessage()));
                Action.actionBroadcast(context, 601, action);
            }

            @Override
            public void onResponse(String result, int id) {
                LogUtil.debugLog("HTTPClient ##onResponse result = " + result);
                int status = 501;

                try {
                    status = new JSONObject(result).optInt("code");
                } catch (JSONException e) {
                    status = 501;
                    e.printStackTrace();
                }

                Action.actionBroadcast(context, status, action);
            }


        }, null);

    }


    /**
     * Only checks for presence: any non-empty cached string counts as a cookie, whatever its age
     * or content.
     */
    private boolean hasCookie() {

        LogUtil.debugLog("cookie = %s", StringCache.getInstance().queryCache("cookie", ""));
        return !TextUtils.isEmpty(StringCache.getInstance().queryCache("cookie", ""));

    }

    public void requestCookie() {

        // Set before the request is built, so constructors called in the meantime are refused.
        isGetCookieing = true;

        final HttpConfig config = new HttpConfig();
        config.setMethod(POST_METHOD);
        config.setUrl("http://www.service.example/as/account/getCookie");
        config.setRequestCallback(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                // Cleared before the queued callbacks are failed, so new requests can start again
                // even if a callback in the loop throws.
                isGetCookieing = false;

                for (HttpConfig httpConfig : waitWorks) {
                    if (httpConfig.getRequestCallback() != null) {
                        httpConfig.getRequestCallback().onError(null, null, 216);
                    }
                }

            }

            @Override
            public void onResponse(String result, int id) {
                LogUtil.debugLog("getcookie = %s", result);

                isGetCookieing = false;

                try {
                    JSONObject json = new JSONObject(result);

                    // Only code 0 counts as success. getInt throws when "code" is absent or not
                    // numeric, which lands in the catch below and fails the queue.
                    if (json.getInt("code") == 0) {
                        String cookie = json.getString("data");
                        boolean flag = StringCache.getInstance().addCache("cookie", cookie);
                        LogUtil.debugLog("getcookie save = %s , boolean = %s", StringCache.getInstance().queryCache("cookie", "test"), flag);

                        //cookie 拿好后发送
                        for (HttpConfig config : waitWorks) {
                            // Overwrites the call field for each replayed request, so a later
                            // cancelHTTP reaches only the last one sent.
                            call = createRequest(config);
                            if (call != null) {
                                //connTimeOut
                                call.connTimeOut(5 * 1000L);

                                if (config.getRequestCallback() != null) {
                                    call.execute(config.getRequestCallback());
                                } else {
                                    //不需要一个回调
                                    call.execute((Callback) null);
                                }
                            }

                        }

                        // Skips the failure loop, so queued callbacks are failed only when no
                        // success path completed.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Reached on a non-zero code or on any exception in the try, including one thrown
                // part-way through the replay loop. In that case configs already sent are also
                // told they failed.
                for (HttpConfig httpConfig : waitWorks) {
                    if (httpConfig.getRequestCallback() != null) {
                        httpConfig.getRequestCallback().onError(null, null, 216);
                    }
                }

            }
        });

        // The cookie request goes through createRequest as POST_METHOD with null params. Its body
        // is therefore the envelope with an empty "param", and its Cookie header carries only the
        // language.
        call = createRequest(config);
        LogUtil.debugLog("HTTPClient###URL==== %s ", config);

        if (call == null) {
            return;
        }

        // Asynchronous: isGetCookieing stays true until one of the callbacks above runs.
        call.execute(config.getRequestCallback());

    }


    /**
     * Cancels whichever RequestCall was stored last: the caller's request, the cookie request, or
     * the last replayed request.
     */
    public void cancelHTTP() {
        if (call != null)
            call.cancel();
    }


    /**
     * Builds a request without sending it. Returns null for a null config or an unknown method
     * code.
     */
    private RequestCall createRequest(HttpConfig httpConfig) {
        if (httpConfig == null) return null;

        RequestCall call = null;
        String url = httpConfig.getUrl();
        Map<String, String> params = httpConfig.getParams();
        Object tag = httpConfig.getTag();

        if (httpConfig.getMethod() == GET_METHOD) {
            // A request to the getCookie URL gets only "language=xx". Every other request appends
            // the cached cookie, read at build time, for example "language=en;PHPSESSID=abc".
            GetBuilder builder = OkHttpUtils.get()
                    .url(url)
                    .addHeader("Cookie", !url.equals("http://www.service.example/as/account/getCookie") ? "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", "") : "language=" + getSystemLanguage());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are sent as empty strings, so the parameter name still appears
                    // in the query.
                    if (entry.getValue() == null) {
                        builder.addParams(entry.getKey(), "");
                        continue;
                    }
                    builder.addParams(entry.getKey(), entry.getValue());
                }
            }

            if(tag != null)
                builder.tag(tag);
            call = builder.build();


        } else if (httpConfig.getMethod() == POST_METHOD) {

            // The body is the JSON envelope from getPostNameParam. It is built again for the log
            // line, and because requestNo comes from the clock each time, the logged value can
            // differ from the one sent.
            PostStringBuilder builder = OkHttpUtils.postString().url(url).addHeader("Cookie", !url.equals("http://www.service.example/as/account/getCookie") ? "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", "") : "language=" + getSystemLanguage());
            if(tag != null)
                builder.tag(tag);
            call = builder.content(getPostNameParam(params))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build();
            LogUtil.debugLog("httprequest##params = %s", getPostNameParam(params));
        } else if (httpConfig.getMethod() == FORM_METHOD) {
            Map<String, File> paramsFile = httpConfig.getParamsFile();
            String fileKey = httpConfig.getFileKey();

            // A null file map becomes empty, so only the form fields are posted.
            if (paramsFile == null) {
                paramsFile = new HashMap<>();
            }

            PostFormBuilder builder = OkHttpUtils.post().url(httpConfig.getUrl());
            if(tag != null)
                builder.tag(tag);
            builder.params(httpConfig.getParams())
                    .addHeader("Cookie", !url.equals("http://www.service.example/as/account/getCookie") ? "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", "") : "language=" + getSystemLanguage());

            for (Map.Entry<String, File> entry : paramsFile.entrySet()) {
                // A non-null fileKey names every file part with that one field name; a null
                // fileKey uses each map key. The part's filename is File.getName().
                builder.addFile(fileKey == null ? entry.getKey() : fileKey, entry.getValue().getName(), entry.getValue());
            }

            call = builder.build();
        } else if (httpConfig.getMethod() == POST_FILE) {
            // Sends the file stored under fileKey as the raw request body. Unlike the other
            // branches, it always adds the session id, even for the getCookie URL.
            PostFileBuilder fileBuilder = OkHttpUtils.postFile().url(httpConfig.getUrl());
            fileBuilder.file(httpConfig.paramsFile.get(httpConfig.getFileKey()))
                    .addHeader("Cookie", "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
            call = fileBuilder.build();
        }


        return call;
    }

    /**
     * Wraps params in an envelope with requestNo set to the current time in milliseconds as a
     * string and liveTime set to "30". For example, {"id":"7"} gives "param":"7";
     * {"a":"1","b":"2"} gives "param":{"a":"1","b":"2"}; null or empty params give "param":"".
     */
    private static String getPostNameParam(Map<String, String> params) {
        try {

            JSONObject json = new JSONObject();
            json.put("requestNo", ""+System.currentTimeMillis());
            json.put("liveTime", "30");
            if (params == null) {
                json.put("param", "");
                return json.toString();
            }

            Set<Map.Entry<String, String>> set = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            if (!iterator.hasNext()) {
                json.put("param", "");
                return json.toString();
            }

            boolean singleValuePutFlag = false;

            JSONObject pram = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                pram.put(entry.getKey(), entry.getValue());

                // With exactly one entry, the bare value replaces the nested object, and the flag
                // keeps the object from being written afterwards.
                if (set.size() == 1) {
                    json.put("param", entry.getValue());
                    singleValuePutFlag = true;
                }
            }

            if (!singleValuePutFlag) {
                json.put("param", pram);
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only if building the JSON throws, in which case the POST body is empty.
        return "";
    }



    /**
     * 得到系统的语言
     */
    public static String getSystemLanguage(){
        // Maps the default locale's language to the code sent in the Cookie header: zh→cn, ru→py,
        // pt→por, es→es, and en or any other language→en. It is re-read each time a request is
        // built, so a locale change applies to the next request.
        String mLanguage = "en";
        String language = Locale.getDefault().getLanguage();
        LogUtil.debugLog("HTTPClientlanguage=====lan=== %s ", language);
        if (language.equals("zh")) {// 中文
            mLanguage = "cn";
        } else if (language.equals("ru")) {// 俄语
            mLanguage = "py";
        } else if (language.equals("pt")) {// 葡萄牙语
            mLanguage = "por";
        } else if (language.equals("en")) {// 英语
            mLanguage = "en";
        }else if (language.equals("es")) {// 西班牙语
            mLanguage = "es";
        }else {
            mLanguage = "en";
        }
        return mLanguage;
    }

}
