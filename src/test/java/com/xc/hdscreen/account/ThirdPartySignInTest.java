/*
 * Drives the login screen through each third-party sign-in button and checks the outcome. Before
 * each test a fresh LoginActivity is launched. signInScreen taps a button, checks the request code
 * of the activity that button started for a result, and feeds back either success or cancel.
 * signedIn waits for MainActivity, the success toast and the stored login flag. The WeChat test
 * opens no result screen. The Google test relaunches MainActivity from the intent signedIn returns
 * so it can read the header name, and the Twitter test checks that both stored credentials appear
 * in the request body.
 */
package com.xc.hdscreen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.utils.ButtonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A4 WeChat, A5 Google, A6 Twitter, A7 the Facebook button: sign-in screens played by the test. */
public class ThirdPartySignInTest extends AccountTestBase {

    private LoginActivity login;

    @Before
    public void loginScreen() {
        ButtonUtils.isFastDoubleClick(0); // no tap of an earlier test counts as a double tap
        login = launch(LoginActivity.class, new Intent());
    }

    /** Taps the button and answers the sign-in screen it opens (request code) with that answer. */
    private void signInScreen(int button, int requestCode, boolean signIn) {
        click(login, button);
        // Robolectric records activities started for a result instead of running them, and this
        // takes the latest one, so the click must come before it.
        ShadowActivity.IntentForResult screen = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        // On success the started intent itself is handed back as the data; on cancel the data is
        // null, and the Google cancel test expects that to end in the authorized_failed toast.
        shadowOf(login).receiveResult(screen.intent, signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                signIn ? screen.intent : null);
    }

    private Intent signedIn() throws Exception {
        Intent main = waitForStarted(login, MainActivity.class);
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The flag is read from the shared cache, and googleScreenLeftWithoutSignIn expects it to
        // stay false.
        assertTrue(cache().getBooleanPreference("islogin"));
        return main;
    }

    @Test
    public void weChat() throws Exception {
        click(login, R.id.weixin_login);
        signedIn();
        String token = cache().queryCache("wechat_token", "");
        // Element 1 of lastRequest's result is the body, and it must carry the stored token in
        // double quotes, as a quoted string value.
        assertTrue(lastRequest("/as/account/WxLogin")[1].contains("\"" + token + "\""));
    }

    @Test
    public void google() throws Exception {
        signInScreen(R.id.google_login, 21, true);
        // MainActivity is launched from the intent signedIn caught, so it gets whatever extras the
        // login screen put on it.
        MainActivity main = launch(MainActivity.class, signedIn());
        String token = cache().queryCache("google_token", "");
        assertTrue(token.startsWith("google-id-token-"));
        assertTrue(lastRequest("/as/account/google")[1].contains(token));
        // the side menu's header names the Google account the token stands for
        String account = token.substring(token.lastIndexOf('-') + 1, token.lastIndexOf('-') + 7);
        assertEquals("Google user " + account, ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void googleScreenLeftWithoutSignIn() throws Exception {
        signInScreen(R.id.google_login, 21, false);
        assertEquals(text(R.string.authorized_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(cache().getBooleanPreference("islogin"));
    }

    @Test
    public void twitter() throws Exception {
        signInScreen(R.id.twitter_login, 140, true);
        signedIn();
        String body = lastRequest("/as/account/Twitter")[1];
        assertTrue(body.contains(cache().queryCache("twitter_token", "?")));
        assertTrue(body.contains(cache().queryCache("twitter_token_secret", "?")));
    }

    @Test
    public void facebookButtonSaysItIsNotReady() {
        // Only the being_develop toast is checked; no started activity is asserted.
        click(login, R.id.facebook_login);
        assertEquals(text(R.string.being_develop), ShadowToast.getTextOfLatestToast());
    }
}
