package com.xc.hdscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * App cache: strings and booleans kept in SharedPreferences (they survive a restart), and the
 * business data of the running process (user info, play state, ...) kept in memory only.
 */
public class StringCache {

    private static final String STRING_FILE = "string_cache";
    private static final String BOOLEAN_FILE = "boolean_preference";

    private static StringCache instance;

    private volatile SharedPreferences strings;
    private volatile SharedPreferences booleans;
    private final Map<String, Object> businessData = new HashMap<String, Object>();

    public static synchronized StringCache getInstance() {
        if (instance == null) {
            instance = new StringCache();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        strings = app.getSharedPreferences(STRING_FILE, Context.MODE_PRIVATE);
        booleans = app.getSharedPreferences(BOOLEAN_FILE, Context.MODE_PRIVATE);
    }

    /** The stored string, or def when none is stored. */
    public String queryCache(String key, String def) {
        SharedPreferences sp = strings;
        if (sp == null) {
            return def;
        }
        return sp.getString(key, def);
    }

    /** Stores the string; true when it was written. */
    public boolean addCache(String key, String value) {
        SharedPreferences sp = strings;
        if (sp == null) {
            return false;
        }
        return sp.edit().putString(key, value).commit();
    }

    public void saveBooleanPreference(String key, boolean value) {
        SharedPreferences sp = booleans;
        if (sp != null) {
            sp.edit().putBoolean(key, value).commit();
        }
    }

    /** The stored boolean, false when none is stored. */
    public boolean getBooleanPreference(String key) {
        SharedPreferences sp = booleans;
        return sp != null && sp.getBoolean(key, false);
    }

    /** Keeps a business object in memory (null clears it). */
    public void saveBusinessDate(String key, Object value) {
        synchronized (businessData) {
            if (value == null) {
                businessData.remove(key);
            } else {
                businessData.put(key, value);
            }
        }
    }

    /** The business object, null when absent. */
    public Object getBusinessDate(String key) {
        synchronized (businessData) {
            return businessData.get(key);
        }
    }
}
