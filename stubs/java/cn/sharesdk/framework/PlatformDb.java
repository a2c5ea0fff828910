/*
 * Stand-in for ShareSDK's per-platform store (cn.sharesdk.framework.PlatformDb), part of the
 * ShareSDK sign-in stand-in: the authorization a Platform holds (token, refresh_token, user id).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final String platformName;
    private final HashMap<String, String> values = new HashMap<>();

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getToken() {
        return values.get("token");
    }

    /** A stored value by key, null when absent. */
    public String get(String key) {
        return values.get(key);
    }

    public String getPlatformNname() {
        return platformName;
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    HashMap<String, String> values() {
        return values;
    }
}
