/*
 * Checks that LoadingActivity signs in again on start with what an earlier run stored: a password,
 * a WeChat refresh token or a Facebook token. A @Before resets PlatformManager so each test starts
 * as a new process would. mainOpenedByLauncher waits for the splash bar to reach 100 and counts
 * MainActivity starts, which must be exactly one, even when the splash is paused and resumed. A
 * stored password the server no longer accepts is cleared and islogin turned off.
 */
package com.xc.hdscreen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.ui.activity.LoadingActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** A1 and A7: the launcher signs in again with what an earlier run stored. */
public class StartupReloginTest extends AccountTestBase {

    /** As in a new process: the platform is not logged in and the splash's platform percent is 0. */
    @Before
    public void newProcess() {
        // percent is static and outlives a test; without this reset the bar could show 100 left
        // over from an earlier test.
        PlatformManager.getInstance().exitPlatform();
        PlatformManager.percent = 0;
    }

    /** Starts the launcher and waits until its bar reaches 100; returns how often it opened MainActivity. */
    private static int mainOpenedByLauncher() throws Exception {
        final LoadingActivity loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        final ProgressBar bar = (ProgressBar) loading.findViewById(R.id.loading_progress);
        // Waits on the bar rather than on the first start, so a later duplicate start of
        // MainActivity is counted too.
        waitFor("splash at 100", new Callable<Boolean>() {
            public Boolean call() {
                return bar.getProgress() == 100;
            }
        });
        return started(loading, MainActivity.class);
    }

    @Test
    public void storedPasswordSignsInAgain() throws Exception {
        String email = signIn("account-relogin@example.com", "secret1");
        // Clearing userInfo first means the check below proves the launcher fetched it again.
        cache().saveBusinessDate("userInfo", null);

        assertEquals(1, mainOpenedByLauncher());
        // One logged re-login for this address shows the launcher signed in once.
        assertEquals(1, logCount("re-login " + email));
        assertEquals(cache().queryCache("cookie", ""), lastRequest("/as/user/getUserInfo")[0]);
        assertEquals(email, ((UserInfo) cache().getBusinessDate("userInfo")).getEmail());
        assertTrue(cache().getBooleanPreference("islogin"));
        assertEquals(100, PlatformManager.percent);
    }

    @Test
    public void splashPausedWhileLoadingStillOpensMainOnce() throws Exception {
        signIn("account-relogin-paused@example.com", "secret1");
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Built by hand rather than through launch so it can be paused and resumed while loading.
        launched.add(splash.get());
        splash.pause().resume();
        final ProgressBar bar = (ProgressBar) splash.get().findViewById(R.id.loading_progress);
        waitFor("splash at 100", new Callable<Boolean>() {
            public Boolean call() {
                return bar.getProgress() == 100;
            }
        });
        // Waits one more second after 100 so that a late second start of MainActivity would have
        // time to appear before counting.
        final long end = System.currentTimeMillis() + 1000;
        waitFor("a second", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals(1, started(splash.get(), MainActivity.class));
    }

    @Test
    public void changedPasswordIsForgotten() throws Exception {
        signIn("account-relogin-changed@example.com", "secret1");
        // The stored password now differs from the server's, so the re-login fails.
        cache().addCache("password", "secret2");

        LoadingActivity loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        waitForStarted(loading, MainActivity.class);
        // The "x" default shows the values were set to empty strings rather than removed.
        assertEquals("", cache().queryCache("user_name", "x"));
        assertEquals("", cache().queryCache("password", "x"));
        assertTrue(!cache().getBooleanPreference("islogin"));
    }

    @Test
    public void storedWeChatTokenSignsInAgainOpeningMainOnce() throws Exception {
        cache().addCache("wechat_token", "wechat-refresh-account-a1");

        assertEquals(1, mainOpenedByLauncher());
        // Element 1 is the request body, which must carry the stored refresh token.
        assertTrue(lastRequest("/as/account/WxLogin")[1].contains("wechat-refresh-account-a1"));
        assertTrue(cache().getBooleanPreference("islogin"));
        assertTrue(!cache().queryCache("user_name", "").isEmpty());
    }

    @Test
    public void storedFacebookTokenSignsInAgain() throws Exception {
        cache().addCache("facebook_token", "facebook-token-account-a7");

        assertEquals(1, mainOpenedByLauncher());
        // The token is kept after the successful login.
        assertEquals("facebook-token-account-a7", cache().queryCache("facebook_token", ""));
        assertTrue(cache().getBooleanPreference("islogin"));
        assertTrue(lastRequest("/as/account/FbLogin")[1].contains("facebook-token-account-a7"));
    }
}
