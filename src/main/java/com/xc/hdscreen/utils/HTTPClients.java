/*
 * Builds and sends asynchronous HTTP requests through OkHttpUtils. In most constructors, creating
 * an instance builds one RequestCall and executes it at once with a callback, so constructing is
 * the act of sending. Every request gets a Cookie header with a language code from
 * getSystemLanguage. Except for the getCookie endpoint, that header also carries the PHPSESSID
 * value cached in StringCache under "cookie", which getCookieFromResult stores after a successful
 * getCookie reply. JSON POST bodies come from the getPostName* helpers, which place the payload
 * under "param" next to a millisecond "requestNo" and a fixed "liveTime" of "30". Several
 * constructors wrap a StringCallback that turns the reply into a code passed with an action string
 * to Action.actionBroadcast; the stored call lets cancelHTTP abort the request.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClients {

    /**
     * Value of method that makes createRequest build a GET with params as query parameters;
     * createRequest treats every other value, including POST_METHOD, as a JSON POST.
     */
    public static final int GET_METHOD = 0;

    public static final int POST_METHOD = 1;

    private String url;

    /**
     * Request parameters. createRequest adds them to the URL for GET and copies them into the JSON
     * body for POST; the single-file upload constructor stores exparams here.
     */
    private Map<String, String> params;

    /**
     * The built request, kept so cancelHTTP can abort it; it stays null when url is empty or when
     * the multi-file constructor returns early.
     */
    private RequestCall call;

    private Response response;

    private int method;

    private Callback requestCallback;

    /**
     * Generic request. createRequest reads method, url and params, so those fields are assigned
     * first. An empty url leaves call null and sends nothing; a null callback leaves the request
     * built but never executed.
     */
    public HTTPClients(int method, String url, Map<String, String> params, Callback requestCallback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.requestCallback = requestCallback;
        // createRequest() may first ask the server for a session cookie when none is cached, then
        // builds this request with whatever cookie is cached at that point.
        call = createRequest();
        LogUtil.debugLog("HTTPClient###URL====" + url + " #params = " + (params == null ? "" : params.toString()));
        if (call == null) {
            return;
        }
        // Connection timeout of 5000 milliseconds.
        call.connTimeOut(5000);
        if (requestCallback != null) {
            call.execute(requestCallback);
        }
    }

    /**
     * Posts one string as the whole "param" value. The map has a single entry, so
     * getPostNameParam(Map) sends the value itself; for example, zipPath "a.zip" gives a body with
     * "param":"a.zip" beside requestNo and liveTime.
     */
    public HTTPClients(String url, String zipPath, Callback requestCallback) {
        method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url);
        // The getCookie endpoint gets only the language, because it is the call that obtains the
        // session id; every other URL also sends the cached id as PHPSESSID.
        if (url.equals("http://www.service.example/as/account/getCookie")) {
            postStringBuilder.addHeader("Cookie", "language=" + getSystemLanguage());
        } else {
            postStringBuilder.addHeader("Cookie", "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("param", zipPath);
        call = postStringBuilder
                .content(getPostNameParam(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();
        call.connTimeOut(5000);
        // getPostNameParam runs again just for the log, so the logged requestNo can be a few
        // milliseconds off from the one sent.
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(map));
        call.execute(requestCallback);
    }

    /**
     * Same as the string version, but the int goes in as a JSON number; for example, 42 gives
     * "param":42.
     */
    public HTTPClients(String url, int topicID, Callback requestCallback) {
        method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        LogUtil.debugLog("httpclients url = %s", url);
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url);
        if (url.equals("http://www.service.example/as/account/getCookie")) {
            postStringBuilder.addHeader("Cookie", "language=" + getSystemLanguage());
        } else {
            postStringBuilder.addHeader("Cookie", "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("param", topicID);
        call = postStringBuilder
                .content(getPostNameParam(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();

        call.connTimeOut(5000);
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(map));
        call.execute(requestCallback);
    }

    /**
     * Sends the strings as "param":{"userNames":[...]}; a null list sends "param":"" instead.
     */
    public HTTPClients(String url, List<String> data, Callback requestCallback) {
        method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        call = OkHttpUtils.postString()
                .url(url)
                .addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                        "language=" + getSystemLanguage() :
                        "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""))
                .content(getPostNameParam(data))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();
        call.connTimeOut(5000);
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(data));
        call.execute(requestCallback);
    }

    /**
     * Sends the strings as "param":{"ids":[...]} through getPostNameParams. Without the trailing
     * int, this signature would match the previous constructor's.
     */
    public HTTPClients(String url, List<String> data, Callback requestCallback, int type) {
        method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        call = OkHttpUtils.postString()
                .url(url)
                .addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                        "language=" + getSystemLanguage() :
                        "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""))
                .content(getPostNameParams(data))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();
        call.connTimeOut(5000);
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParams(data));
        call.execute(requestCallback);
    }

    /**
     * Sends the integers as "param":{"am_ids":[...]}. The trailing String is needed because
     * List<Integer> and List<String> erase to the same type, so the parameter lists must differ
     * elsewhere.
     */
    public HTTPClients(String url, List<Integer> data, Callback requestCallback, String typeString) {
        method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        call = OkHttpUtils.postString()
                .url(url)
                .addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                        "language=" + getSystemLanguage() :
                        "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""))
                .content(getPostNameParami(data))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();
        call.connTimeOut(5000);
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParami(data));
        call.execute(requestCallback);
    }

    /**
     * Sends the JSON objects as an array under the key filedName, with the entries of mapFormParam
     * added beside it in the same "param" object.
     */
    public HTTPClients(String url, String filedName, List<JSONObject> dataFromParam, Map<String, String> mapFormParam, Callback requestCallback) {
        method = POST_METHOD;
        this.url = url;
        this.requestCallback = requestCallback;
        call = OkHttpUtils.postString()
                .url(url)
                .addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                        "language=" + getSystemLanguage() :
                        "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""))
                .content(getPostNameParam(filedName, dataFromParam, mapFormParam))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();
        call.connTimeOut(5000);
        LogUtil.debugLog("chatmanager##getUserListInfohttpclient#poststring##call = %s", getPostNameParam(filedName, dataFromParam, mapFormParam));
        call.execute(requestCallback);
    }

    /**
     * Returns true only when the reply parses and its "code" is 0; its "data" string then becomes
     * the cached session cookie. For example, {"code":0,"data":"abc"} caches "abc". Any other
     * code, a missing key or invalid JSON returns false and leaves the cache unchanged.
     */
    private static boolean getCookieFromResult(String result) {
        LogUtil.e("cs----Okhttp===getCookieFromResult", result);
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("code") == 0) {
                String cookie = json.getString("data");
                LogUtil.e("cs---------------cookie", cookie);
                StringCache.getInstance().addCache("cookie", cookie);
                return true;
            } else
                return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps the device language to the code sent in the Cookie header: zh→cn, ru→py, pt→por, en and
     * es stay as they are, and every other language becomes en (for example, de→en).
     */
    public static String getSystemLanguage() {
        String language = Locale.getDefault().getLanguage();
        System.out.println("language=====lan===" + language);
        if (language.equals("zh")) {
            language = "cn";
        } else if (language.equals("ru")) {
            language = "py";
        } else if (language.equals("pt")) {
            language = "por";
        } else if (language.equals("en")) {
            language = "en";
        } else if (language.equals("es")) {
            language = "es";
        }else
            language = "en";
        return language;
    }

    /**
     * A null list gives "param":"". Map entries are put after the array, so a map key equal to
     * filedName replaces the array. A null mapFormParam with a non-null list throws; that is
     * caught here and the body becomes "".
     */
    private static String getPostNameParam(String filedName, List<JSONObject> dataFromParam, Map<String, String> mapFormParam) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestNo", System.currentTimeMillis() + "");
            jsonObject.put("liveTime", "30");

            if (dataFromParam == null) {
                jsonObject.put("param", "");
                return jsonObject.toString();
            }

            JSONArray jsonArray = new JSONArray();
            for (JSONObject json : dataFromParam) {
                jsonArray.put(json);
			}

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put(filedName, jsonArray);
            for (Map.Entry<String, String> entry : mapFormParam.entrySet()) {
                jsonObject1.put(entry.getKey(), entry.getValue());
			}
            jsonObject.put("param", jsonObject1);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For example, [3,5] gives "param":{"am_ids":[3,5]} and an empty list gives an empty array. A
     * null element throws in intValue, which is caught, and the method returns "".
     */
    private static String getPostNameParami(List<Integer> data) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestNo", System.currentTimeMillis() + "");
            jsonObject.put("liveTime", "30");

            if (data == null) {
                jsonObject.put("param", "");
                return jsonObject.toString();
            }

            JSONArray jsonArray = new JSONArray();
            for (Integer temp : data) {
                jsonArray.put(temp.intValue());
			}

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("am_ids", jsonArray);
            jsonObject.put("param", jsonObject1);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same layout as getPostNameParam(List), but the array goes under "ids".
     */
    private static String getPostNameParams(List<String> data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestNo", System.currentTimeMillis() + "");
            jsonObject.put("liveTime", "30");

            if (data == null) {
                jsonObject.put("param", "");
                return jsonObject.toString();
            }

            JSONArray jsonArray = new JSONArray();
            for (String string : data) {
                jsonArray.put(string);
            }

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("ids", jsonArray);
            jsonObject.put("param", jsonObject1);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For example, ["a","b"] gives "param":{"userNames":["a","b"]}. A null list gives "param":"",
     * and any JSON failure returns an empty body.
     */
    private static String getPostNameParam(List<String> data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestNo", System.currentTimeMillis() + "");
            jsonObject.put("liveTime", "30");

            if (data == null) {
                jsonObject.put("param", "");
                return jsonObject.toString();
            }

            JSONArray jsonArray = new JSONArray();
            for (String string : data) {
                jsonArray.put(string);
			}

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("userNames", jsonArray);
            jsonObject.put("param", jsonObject1);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A single entry is sent as the bare "param" value; several entries are sent as a "param" object.
     */
    private static String getPostNameParam(Map<String, Object> params) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestNo", System.currentTimeMillis() + "");
            jsonObject.put("liveTime", "30");

            // A null map and an empty map both give "param":"".
            if (params == null) {
                jsonObject.put("param", "");
                return jsonObject.toString();
            }

            Set<Map.Entry<String, Object>> entryseSet = params.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entryseSet.iterator();
            if (!iterator.hasNext()) {
                jsonObject.put("param", "");
                return jsonObject.toString();
            }

            boolean isObject = false;
            JSONObject jsonObject1 = new JSONObject();
            // Every entry is copied into jsonObject1, but with exactly one entry its value is also
            // set as "param" and isObject stops the object from replacing it. For example,
            // {"a":"1","b":"2"} gives "param":{"a":"1","b":"2"}, while {"param":"x"} gives
            // "param":"x".
            for (Iterator<Map.Entry<String, Object>> it = entryseSet.iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();
                jsonObject1.put(entry.getKey(), entry.getValue());
                if (entryseSet.size() == 1) {
                    jsonObject.put("param", entry.getValue());
                    isObject = true;
                }
            }
            if (!isObject)
                jsonObject.put("param", jsonObject1);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Does nothing if no request was built.
     */
    public void cancelHTTP() {
        if (call != null)
            call.cancel();
    }

    /**
     * Returns null for an empty url, which makes the generic constructor return without sending.
     * The Cookie header reads the cache now, so a cookie stored later does not reach this call.
     */
    private RequestCall createRequest(String data) {
        if (TextUtils.isEmpty(url))
            return null;

        if (method == GET_METHOD) {
            GetBuilder getBuilder = OkHttpUtils
                    .get()
                    .url(url);
            getBuilder.addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                    "language=" + getSystemLanguage() :
                    "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    getBuilder.addParams(entry.getKey(), entry.getValue());
				}
            }
            return getBuilder.build();
        } else {
            PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                    .url(url);
            postStringBuilder.addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                    "language=" + getSystemLanguage() :
                    "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
            // The String map is copied into a Map<String, Object> to fit getPostNameParam(Map). As
            // a result, a POST with a single parameter sends that bare value as "param".
            Map<String, Object> paramsMap = null;
            if (params != null) {
                paramsMap = new HashMap<>();
                paramsMap.putAll(params);
            }
            return postStringBuilder
                    .content(getPostNameParam(paramsMap))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build();
        }
    }

    /**
     * Triggers getCookieFromServer when no cookie is cached, then builds the request once that
     * call returns, using whatever is in the cache at that moment.
     */
    private RequestCall createRequest() {
        LogUtil.e("cs-------HTTPCLIENT","网络请求判断Cookie是否存在");
        if (TextUtils.isEmpty(StringCache.getInstance().queryCache("cookie", ""))){
            getCookieFromServer();
        }
        return createRequest(null);
    }

    /**
     * 从服务器获取最新的cookie
     */
    private void getCookieFromServer() {
        // Posts an empty map to the getCookie endpoint. A successful reply goes to
        // getCookieFromResult to be cached. The error callback does nothing, so the cache stays
        // empty and the next createRequest() asks again.
        HttpInferaceFactory.getPostResponse("http://www.service.example/as/account/getCookie", new HashMap<String, String>(), new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String result) {
                if (getCookieFromResult(result)) {
                    LogUtil.e("cs-------HTTPgetCookieFromServer","成功待处理");
                    createRequest(null);
                }else{
                    LogUtil.e("cs-------HTTPgetCookieFromServer","失败待处理");
                }
            }

            @Override
            public void responseError(int index){
            }
        });
    }

    /**
     * Multipart POST of one file under form field filed, named fileName, with exparams as extra
     * form fields; it executes at once with no timeout set.
     */
    public HTTPClients(String filed, String fileName, File file, String url, Map<String, String> exparams, Callback callback) {
        params = exparams;
        PostFormBuilder postBuilder = OkHttpUtils.post();
        PostFormBuilder addHeader = postBuilder.addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                "language=" + getSystemLanguage() :
                "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
        call = addHeader.addFile(filed, fileName, file).url(url).params(exparams).build();
        call.execute(callback);
    }

    /**
     * Loads an image by GET through the generic constructor, with no parameters. The bitmap is
     * decoded inside parseNetworkResponse, which returns null on every path, so onResponse
     * receives null and any failure stays silent apart from logging.
     */
    public HTTPClients(String url, ImageView view) {
        this(GET_METHOD, url, null, new Callback<InputStream>() {

            @Override
            public InputStream parseNetworkResponse(Response response, int id) throws Exception {
                LogUtil.debugLog("loading img onresponse");
                if (response != null && response.isSuccessful()) {
                    LogUtil.debugLog("loading img onresponse success");
                    if (response.body() != null) {
                        InputStream inputStream = response.body().byteStream();
                        if (inputStream != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap != null) {
                                // view.post queues setImageBitmap on the view's UI thread, since
                                // views may only be changed there.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setImageBitmap(bitmap);
                                    }
                                });
                                return null;
                            } else {
                                LogUtil.debugLog("loading img onresponse bitmap is mull");
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            public void onResponse(InputStream response, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Multi-file upload that reports through Action.actionBroadcast. Invalid JSON keeps code 501;
     * valid JSON without "code" gives 0 from optInt; a transport error gives 601.
     */
    public HTTPClients(String url, Map<String, File> map, Map<String, String> exparams, Context context, String action, String filedName) {
        this(url, map, exparams, new StringCallback() {
            @Override
            public void onResponse(String json, int arg0) {
                LogUtil.debugLog("HTTPClient###addfile response====" + json);
                int code = 501;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    String TAG = "cs-------------上传一组文件";
                    LogUtil.e(TAG, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Action.actionBroadcast(context, code, action);


            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                LogUtil.debugLog("HTTPClient###addfile error====" + (arg1 != null ? arg1.getMessage() : "null"));
                Action.actionBroadcast(context, 601, action);
            }
        }, filedName);
    }

    /**
     * An empty url returns before building, so call stays null and nothing is sent. A null map
     * sends no files, only exparams.
     */
    public HTTPClients(String url, Map<String, File> map, Map<String, String> exparams, Callback callback, String filedName) {
        if (TextUtils.isEmpty(url))
            return;

        if (map == null)
            map = new HashMap<String, File>();

        PostFormBuilder postBuilder = OkHttpUtils.post();
        PostFormBuilder addHeader = postBuilder.addHeader("Cookie", url.equals("http://www.service.example/as/account/getCookie") ?
                "language=" + getSystemLanguage() :
                "language=" + getSystemLanguage() + ";PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
        for (Map.Entry<String, File> entry : map.entrySet()) {
            // Each file goes under filedName when given, otherwise under its own map key, named
            // after File.getName(). For example, {"img": /a/b.png} with filedName null gives part
            // "img" with filename "b.png".
            addHeader.addFile(filedName != null ? filedName : entry.getKey(), entry.getValue().getName(), entry.getValue());
		}

        call = addHeader.url(url).params(exparams).build();

        call.execute(callback);
    }

    /**
     * JSON POST of params that broadcasts the result. A non-empty "msg" is broadcast with its code
     * in a Bundle under "errorMsg"; otherwise only the code is broadcast (501 if the reply is not
     * JSON). Transport errors broadcast 601.
     */
    public HTTPClients(Context context, String url, Map<String, String> params, String action) {
        this(POST_METHOD, url, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                String TAG = "cs-------------sendMsgpicture";
                LogUtil.e(TAG, arg1.toString());
                Action.actionBroadcast(context, 601, action);
            }

            @Override
            public void onResponse(String arg1, int arg0) {
                LogUtil.debugLog("HTTPClient ##onResponse result = " + arg1);
                int code = 501;
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("errorMsg", msg);
                        Action.actionBroadcast(context, code, action, bundle);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Action.actionBroadcast(context, code, action);
            }
        });
    }

    /**
     * GET that broadcasts the result. An error whose message contains "Unexpected status line"
     * maps to 215 and every other error to 601.
     */
    public HTTPClients(Context context, String url, String action) {
        this(GET_METHOD, url, null, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                String errorMsg = arg1.getMessage();
                LogUtil.debugLog("httperror = " + errorMsg);
                if (arg1 != null && errorMsg != null && errorMsg.indexOf("Unexpected status line") != -1) {
                    Action.actionBroadcast(context, 215, action);
                } else {
                    Action.actionBroadcast(context, 601, action);
                }

            }

            @Override
            public void onResponse(String arg1, int arg0) {
                LogUtil.debugLog("HTTPClient ##onResponse result = " + arg1);
                int stat = -1;
                int code = 501;
                try {
                    JSONObject resultJson = new JSONObject(arg1);
                    stat = resultJson.optInt("status");
                    // Only "status" 1 counts as success (code 0). A non-empty "result" string is
                    // broadcast in a Bundle under "responseDatakey". Status 1 with an empty result
                    // broadcasts plain 0, and any other status or invalid JSON broadcasts 501.
                    if (stat == 1) {
                        code = 0;
                        String result = resultJson.optString("result");
                        if (!TextUtils.isEmpty(result)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("responseDatakey", result);
                            Action.actionBroadcast(context, 0, action, bundle);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Action.actionBroadcast(context, code, action);
            }
        });
    }
}
