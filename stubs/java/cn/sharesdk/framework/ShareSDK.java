/*
 * Stand-in for ShareSDK's platform lookup (cn.sharesdk.framework.ShareSDK), part of the ShareSDK
 * sign-in stand-in: hands out one Platform object per name (WeChat only), so its authorization
 * lasts from one lookup to the next.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<>();

    /** The platform of that name, or null for a name the stand-in does not know. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null && Wechat.NAME.equals(name)) {
            platform = new Wechat();
            platforms.put(name, platform);
        }
        return platform;
    }
}
