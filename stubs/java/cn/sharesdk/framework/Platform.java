/*
 * Stand-in for a ShareSDK sign-in platform (cn.sharesdk.framework.Platform); no sign-in service is
 * rebuilt. The client counts as installed, and showUser signs in at once as the phone's user: the
 * PlatformDb gets a token and refresh_token made from the phone's ANDROID_ID (the context given to
 * MobSDK.init), and the listener's onComplete(platform, ACTION_USER_INFOR, info) follows on the
 * main thread, so the app's own code goes on to its server with that token. Never onError/onCancel.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    /** Action of showUser: fetching the signed-in user's information. */
    public static final int ACTION_USER_INFOR = 1;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    /** Whether the platform's client app is on the phone: the stand-in plays it, so always. */
    public boolean isClientValid() {
        return true;
    }

    /** Whether an authorization is held (after showUser, until removeAccount). */
    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    /** Drops the held authorization. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Web page or client sign-in: the stand-in has only one way, so the choice is ignored. */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Signs in as the phone's user and answers with that user's information (the account argument
     * names another user to look up; the stand-in only knows the phone's user).
     */
    public void showUser(String account) {
        String userId = phoneUserId();
        db.put("userID", userId);
        db.put("token", name + "-token-" + userId);
        db.put("refresh_token", name + "-refresh-" + userId);
        final HashMap<String, Object> info = new HashMap<String, Object>(db.values());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, info);
                }
            }
        });
    }

    public PlatformDb getDb() {
        return db;
    }

    /** A stable id of the phone's user on this platform. */
    private String phoneUserId() {
        Context context = MobSDK.getContext();
        String androidId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((name + ":" + (androidId == null ? "phone" : androidId)).getBytes()).toString();
    }
}
