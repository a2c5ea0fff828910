package com.xc.hdscreen.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * JSON text of the request maps sent to the native SDK. Nested maps become JSON objects, lists
 * JSON arrays; string values stay strings (a JSON text given as a value is sent as a string).
 */
public class JniRequestUtils {

    /** The request map as a JSON object text. */
    public static String getRequestToJni(Map<String, ?> params) {
        return toJson(params).toString();
    }

    /** A parameter map as JSON object text, to be nested as a string value of a request. */
    public static String getPostJSONParma(Map<String, ?> params) {
        return toJson(params).toString();
    }

    /** The request map of an NVR (per-channel values given as lists) as a JSON object text. */
    public static String getPostNVRNameParma(Map<String, ?> params) {
        return toJson(params).toString();
    }

    private static JSONObject toJson(Map<?, ?> params) {
        JSONObject json = new JSONObject();
        if (params == null) {
            return json;
        }
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
        } catch (JSONException e) {
            LogUtil.e("JniRequestUtils", "toJson " + e);
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }
}
