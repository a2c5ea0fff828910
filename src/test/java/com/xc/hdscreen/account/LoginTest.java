/*
 * Drives LoginActivity by typing into its fields and tapping its buttons. A correct password gives
 * the success toast, sets islogin, caches user_name and adds the name to the "p2pUser" history. A
 * wrong one shows the server's text and leaves the screen open. The remembered-names test seeds
 * three names and checks that the drop-down filters them by prefix and that a pick fills the name
 * and the cached password. It also checks that down_img toggles the popup and that a delete
 * removes the name from both the preferences and the list.
 */
package com.xc.hdscreen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A2 sign in with account and password; A3 remembered login names. */
public class LoginTest extends AccountTestBase {

    /** The login screen, the name and password typed, "log in" tapped. */
    private static LoginActivity logInOnScreen(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    @Test
    public void signInWithPassword() throws Exception {
        // registered leaves the account on the server but signed out here, so the screen itself
        // has to log in.
        registered("account-login@example.com", "secret1");
        LoginActivity login = logInOnScreen("account-login@example.com", "secret1");

        waitForStarted(login, MainActivity.class);
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(cache().getBooleanPreference("islogin"));
        assertEquals("account-login@example.com", cache().queryCache("user_name", ""));
        // The history starts empty here, so it holds just this name followed by a comma.
        assertEquals("account-login@example.com,", login.getSharedPreferences("p2pUser", 0).getString("history", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        registered("account-login-wrong@example.com", "secret1");
        LoginActivity login = logInOnScreen("account-login-wrong@example.com", "secret2");

        waitForToast("Wrong account name or password");
        // The flag stays false, as registered set it, and the screen is not finished.
        assertFalse(cache().getBooleanPreference("islogin"));
        assertFalse(login.isFinishing());
    }

    private static View row(PopupWindow popup, int position) {
        // Builds the row view from the adapter, as the list would, so its children can be read and
        // clicked without a layout pass.
        ListView list = (ListView) popup.getContentView().findViewById(R.id.down_username);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickAndDeleteRememberedNames() throws Exception {
        // Two of the three names start with "bo". The cached username and password pair belongs to
        // bobby, so picking bobby should fill the password too.
        RuntimeEnvironment.getApplication().getSharedPreferences("p2pUser", 0).edit()
                .putString("history", "bob@example.com,bobby@example.com,alice@example.com,").commit();
        cache().addCache("username", "bobby@example.com");
        cache().addCache("password", "secret1");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        EditText name = (EditText) login.findViewById(R.id.username);
        EditText password = (EditText) login.findViewById(R.id.password);
        name.requestFocus();
        name.setText("bo");
        // Typing a name alone does not fill the password.
        assertEquals("", password.getText().toString());

        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // "bo" matches bob and bobby but not alice, giving two rows.
        assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.down_username)).getAdapter().getCount());
        // Row 1 is bobby, the second match in history order.
        row(popup, 1).performClick();
        assertEquals("bobby@example.com", name.getText().toString());
        assertEquals("secret1", password.getText().toString());
        assertFalse(popup.isShowing());

        // With "b" in the field, the first tap on down_img hides the popup and the second shows it
        // again; it is the same popup object as before.
        name.setText("b");
        click(login, R.id.down_img);
        assertFalse(popup.isShowing());
        click(login, R.id.down_img);
        assertTrue(popup.isShowing());
        View bob = row(popup, 0);
        assertEquals("bob@example.com", ((TextView) bob.findViewById(R.id.str)).getText().toString());
        // Deleting row 0 removes bob from the stored history, keeps the others in order, and
        // leaves one row in the "b" list.
        bob.findViewById(R.id.del).performClick();
        assertEquals("bobby@example.com,alice@example.com,",
                login.getSharedPreferences("p2pUser", 0).getString("history", ""));
        assertEquals(1, ((ListView) popup.getContentView().findViewById(R.id.down_username)).getAdapter().getCount());
    }
}
