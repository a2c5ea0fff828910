/*
 * Exercises the account layer against the replacement server through its request log.
 * AccountTestBase.lastRequest pulls the cookie and JSON body logged for a path, and logCount
 * counts log lines. The tests cover the three shapes of the request envelope and show that
 * getCookie is fetched once and its cookie reused by later requests, including those sent through
 * HTTPClients. They also check how saveLoginHistory adds names, and that the platform logs in
 * again after each exit.
 */
package com.xc.hdscreen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.utils.HTTPClients;
import com.xc.hdscreen.utils.MD5Util;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import okhttp3.Call;

/** Rules the account jobs rest on: the request envelope, the session cookie, the name history, the platform login. */
public class AccountRulesTest extends AccountTestBase {

    /**
     * Element 1 of lastRequest is the JSON body and element 0 the cookie. If the path was never
     * logged, lastRequest returns null and this throws a NullPointerException.
     */
    private static JSONObject body(String path) throws Exception {
        return new JSONObject(lastRequest(path)[1]);
    }

    @Test
    public void envelopeHoldsNothingOneBareValueOrAnObject() throws Exception {
        appStarted();
        // getUserServerIP takes no argument, so param is an empty string; liveTime is the string
        // "30", not a number.
        JSONObject none = body("/common/account/getUserServerIP");
        assertEquals("", none.get("param"));
        assertEquals("30", none.get("liveTime"));

        final String email = "account-envelope@example.com";
        awaitBroadcast("com.longse.freeip.checkUsername", new Runnable() {
            public void run() {
                AccountManager.getInstance().checkUsername(email);
            }
        });
        // A single value goes into param bare, not wrapped in an object.
        assertEquals(email, body("/as/account/checkUsername").get("param"));

        logIn(email, "secret1");
        // Several values go into param as a nested object, and the password is sent as its MD5
        // hash rather than as typed.
        JSONObject several = body("/as/account/login").getJSONObject("param");
        assertEquals(email, several.get("user_name"));
        assertEquals(MD5Util.getMD5Encoding("secret1"), several.get("password"));
    }

    @Test
    public void firstRequestGetsTheSessionCookieAndTheRestCarryIt() throws Exception {
        // The count is taken before the start so that earlier tests' fetches don't matter: the
        // start must add exactly one, and the later sign-in must add none.
        int fetched = logCount("/as/account/getCookie");
        appStarted();
        String cookie = cache().queryCache("cookie", "");
        assertEquals(fetched + 1, logCount("/as/account/getCookie"));
        // Element 0 is the cookie the server saw, which must equal the one cached after the start.
        assertEquals(cookie, lastRequest("/common/account/getUserServerIP")[0]);

        signIn("account-cookie@example.com", "secret1");
        assertEquals(fetched + 1, logCount("/as/account/getCookie"));
        assertEquals(cookie, lastRequest("/as/user/getUserInfo")[0]);
    }

    /** Posts to getUserInfo through the second HTTP client (HTTPClients); returns the reply. */
    private static JSONObject userInfoByHttpClients() throws Exception {
        // A one-element array lets the anonymous callback hand back the reply; null means not
        // answered yet. onError stores "{}" so the wait still ends.
        final String[] reply = new String[1];
        new HTTPClients(HTTPClients.POST_METHOD, "http://www.api-server.example/as/user/getUserInfo", null,
                new StringCallback() {
                    public void onError(Call call, Exception e, int id) {
                        reply[0] = "{}";
                    }

                    public void onResponse(String response, int id) {
                        reply[0] = response;
                    }
                });
        // Polls until either callback has filled the slot.
        waitFor("reply", new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return new JSONObject(reply[0]);
    }

    @Test
    public void secondHttpClientSharesTheSessionCookie() throws Exception {
        userInfoByHttpClients();
        String cookie = cache().queryCache("cookie", "");
        // Only the HTTPClients request ran here, yet a cookie is cached and was the one sent with
        // it.
        assertTrue(!cookie.isEmpty());
        assertEquals(cookie, lastRequest("/as/user/getUserInfo")[0]);

        signIn("account-cookie-clients@example.com", "secret1");
        // Signing in keeps the same cookie, and a later HTTPClients request then sees the
        // signed-in account: code 0 and its email.
        assertEquals(cookie, cache().queryCache("cookie", ""));
        JSONObject reply = userInfoByHttpClients();
        assertEquals(0, reply.getInt("code"));
        assertEquals("account-cookie-clients@example.com", reply.getJSONObject("data").get("email_addr"));
    }

    @Test
    public void historyHoldsWholeNamesOnly() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        EditText name = (EditText) login.findViewById(R.id.username);
        name.requestFocus();
        // A single letter with an empty history brings up no suggestion popup.
        name.setText("n");
        PopupWindow popup = latestPopup();
        assertTrue(popup == null || !popup.isShowing());

        SharedPreferences prefs = login.getSharedPreferences("p2pUser", 0);
        EditText field = new EditText(login);
        field.setText("bob@example.com");
        login.saveLoginHistory("history", field);
        // Each stored name ends with a comma, the last one included.
        assertEquals("bob@example.com,", prefs.getString("history", null));

        prefs.edit().putString("history", "jimbob@example.com,").commit();
        login.saveLoginHistory("history", field);
        login.saveLoginHistory("history", field);
        assertEquals("bob@example.com,jimbob@example.com,", prefs.getString("history", null));
    }

    @Test
    public void platformSignsInAgainAfterExit() throws Exception {
        // Two rounds show that exitPlatform followed by checkLoginPlatform works again, not just
        // the first time. percent is reset to 0 each round, so reaching 100 proves this round's
        // login.
        for (int round = 0; round < 2; round++) {
            PlatformManager.getInstance().exitPlatform();
            PlatformManager.percent = 0;
            final boolean[] done = new boolean[1];
            PlatformManager.getInstance().checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
                public void loginSuccess() {
                    done[0] = true;
                }

                public void loginError() {
                }
            });
            waitFor("platform login", new Callable<Boolean>() {
                public Boolean call() {
                    return done[0];
                }
            });
            assertEquals(100, PlatformManager.percent);
        }
    }
}
