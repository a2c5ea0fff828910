/*
 * Runs the forgotten-password flow. From the login screen, ForgetPswActivity takes the email and
 * opens FindPswLastActivity with it as the "email" extra, where the new password and the code are
 * entered. The reset code is read from the replacement server's log, and success is proven by
 * logging in with the new password. A wrong code shows the server's message and empties the code
 * field.
 */
package com.xc.hdscreen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.activity.FindPswLastActivity;
import com.xc.hdscreen.ui.activity.ForgetPswActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;

import org.junit.Test;

/** A9 a forgotten password: code mailed (the server's log), new password set with it. */
public class ForgotPasswordTest extends AccountTestBase {

    /**
     * Both password fields get the same value, so only the code decides the outcome;
     * title_right_text is tapped to submit.
     */
    private static void fill(FindPswLastActivity last, String password, String code) {
        type(last, R.id.input_new_psw, password);
        type(last, R.id.input_sure_psw, password);
        type(last, R.id.input_yzm, code);
        click(last, R.id.title_right_text);
    }

    @Test
    public void resetWithMailedCode() throws Exception {
        final String email = "account-forgot@example.com";
        registered(email, "secret1");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.forget_psw);
        ForgetPswActivity forget = launch(ForgetPswActivity.class, waitForStarted(login, ForgetPswActivity.class));
        type(forget, R.id.input_email_find, email);
        click(forget, R.id.title_right_text);
        Intent next = waitForStarted(forget, FindPswLastActivity.class);
        assertEquals(email, next.getStringExtra("email"));

        FindPswLastActivity last = launch(FindPswLastActivity.class, next);
        // The code is taken from the mail line the server logged for this address.
        fill(last, "secret2", lastLogged("mail to " + email + ": your password reset code is"));
        waitForToast("Your password has been reset");
        assertTrue(last.isFinishing());
        // A 200 from logIn shows the new password is accepted.
        assertEquals(200, logIn(email, "secret2"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        final String email = "account-forgot-wrong@example.com";
        registered(email, "secret1");
        // Sends the mail through AccountManager directly, skipping the first screen, so a valid
        // code exists for the address but is never typed.
        awaitBroadcast("com.longse.freeip.geBackPasswordCheckEmail", new Runnable() {
            public void run() {
                AccountManager.getInstance().sendEmail(email);
            }
        });
        FindPswLastActivity last = launch(FindPswLastActivity.class, new Intent().putExtra("email", email));
        fill(last, "secret2", "wrong");
        waitForToast("Wrong or expired reset code");
        // After the refusal the code field is emptied.
        assertEquals("", ((EditText) last.findViewById(R.id.input_yzm)).getText().toString());
    }
}
