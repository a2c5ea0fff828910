package com.xc.hdscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A UUID for this installation, made once (from ANDROID_ID when the device has a usable one, else
 * random) and then kept in SharedPreferences.
 */
public class ExDeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The ANDROID_ID that many devices of one old Android release share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static volatile UUID uuid;

    public ExDeviceUuidFactory(Context context) {
        if (uuid != null) {
            return;
        }
        synchronized (ExDeviceUuidFactory.class) {
            if (uuid != null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID made = null;
            if (androidId != null && !SHARED_ANDROID_ID.equals(androidId)) {
                try {
                    made = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } catch (UnsupportedEncodingException e) {
                    made = null;
                }
            }
            if (made == null) {
                made = UUID.randomUUID();
            }
            prefs.edit().putString(PREFS_DEVICE_ID, made.toString()).commit();
            uuid = made;
        }
    }

    /** The UUID as text, with its "-" separators. */
    public String getDeviceUuidString() {
        return uuid.toString();
    }
}
