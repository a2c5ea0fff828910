/*
 * Stand-in for Twitter sign-in (the app's wrapper over a Twitter SDK that no registry serves); no
 * sign-in service is rebuilt. login() opens the Twitter sign-in screen for request code
 * REQUEST_CODE (140); its intent already carries an access token and secret for the phone's user
 * (made from the phone's ANDROID_ID). No app declares that screen: whoever plays it (under
 * Robolectric, a test) answers the started intent by returning it as the result data with
 * RESULT_OK. getTwitterAuthClient().onActivityResult then gives token and secret to
 * TwitterListener.onSuccess, so the app's own code goes on to its server; any other answer
 * (cancelled, no data) gives onFailure.
 */
package com.xc.hdscreen.utils.facebook;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class TwitterLogin {

    public static final int REQUEST_CODE = 140;
    /** Action of the sign-in screen's intent. */
    public static final String ACTION_AUTHORIZE = "com.xc.hdscreen.utils.facebook.STAND_IN_TWITTER_AUTHORIZE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";

    private final Activity activity;
    private final TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
    private TwitterListener twitterListener;

    public interface TwitterListener {
        void onSuccess(String token, String secret);

        void onFailure();
    }

    /** Reads the sign-in screen's answer for this TwitterLogin. */
    public class TwitterAuthClient {

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || twitterListener == null) {
                return;
            }
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            String secret = data == null ? null : data.getStringExtra(EXTRA_SECRET);
            if (resultCode == Activity.RESULT_OK && token != null && secret != null) {
                twitterListener.onSuccess(token, secret);
            } else {
                twitterListener.onFailure();
            }
        }
    }

    public TwitterLogin(Activity activity) {
        this.activity = activity;
    }

    public void setTwitterListener(TwitterListener twitterListener) {
        this.twitterListener = twitterListener;
    }

    public void login() {
        String userId = phoneUserId();
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_TOKEN, "twitter-token-" + userId);
        intent.putExtra(EXTRA_SECRET, "twitter-secret-" + userId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return twitterAuthClient;
    }

    /** A stable id of the phone's user. */
    private String phoneUserId() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("twitter:" + (androidId == null ? "phone" : androidId)).getBytes()).toString();
    }
}
