package com.xc.hdscreen.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.utils.StringCache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the account tests. */
abstract class AccountTestBase extends AppTestBase {

    static StringCache cache() {
        return StringCache.getInstance();
    }

    /** The launcher's first request (server lookup), which also gets the session cookie. */
    static void appStarted() throws Exception {
        assertEquals(200, resultOf(awaitBroadcast("com.longse.freeip.getlocaleip", new Runnable() {
            public void run() {
                AccountManager.getInstance().getLocaleIP();
            }
        })));
    }

    /** An account that exists on the server but is not signed in on this phone. */
    static void registered(String email, String password) throws Exception {
        signIn(email, password);
        for (String key : new String[] {"user_name", "username", "password"}) {
            cache().addCache(key, "");
        }
        cache().saveBooleanPreference("islogin", false);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for a toast with this text. */
    static void waitForToast(final String message) throws Exception {
        waitFor("toast " + message, new Callable<Boolean>() {
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** How often the server's log holds the text. */
    static int logCount(String text) throws Exception {
        int count = 0;
        String log = serverLog();
        for (int at = log.indexOf(text); at >= 0; at = log.indexOf(text, at + 1)) {
            count++;
        }
        return count;
    }

    /** Session cookie and JSON body of the last request the server logged for that path. */
    static String[] lastRequest(String path) throws Exception {
        Matcher matcher = Pattern.compile(Pattern.quote(path) + " session=(\\S+) (.*?) -> ").matcher(serverLog());
        String[] request = null;
        while (matcher.find()) {
            request = new String[] {matcher.group(1), matcher.group(2)};
        }
        return request;
    }
}
