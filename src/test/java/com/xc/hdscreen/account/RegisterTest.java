/*
 * Covers registration. The full path starts from the login screen and uses the captcha shown on
 * the register screen's image. A local check refuses different passwords before anything is sent,
 * and a network-error broadcast must end with the progress dialog closed.
 */
package com.xc.hdscreen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** A8 register an account with the captcha the screen shows. */
public class RegisterTest extends AccountTestBase {

    private static void fill(RegisterActivity register, String email, String again, String captcha) {
        type(register, R.id.email_input, email);
        type(register, R.id.psw_input, "secret1");
        type(register, R.id.psw_again_input, again);
        type(register, R.id.code_input, captcha);
    }

    @Test
    public void registerWithCaptcha() throws Exception {
        appStarted();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.register);
        RegisterActivity register = launch(RegisterActivity.class, waitForStarted(login, RegisterActivity.class));
        // The digits come from the image the screen displays, so the server accepts them.
        String digits = captcha((ImageView) register.findViewById(R.id.code_img));
        fill(register, "account-register@example.com", "secret1", digits);
        click(register, R.id.sure_reg);

        waitForToast(text(R.string.register_success));
        assertTrue(register.isFinishing());
        // The server logs exactly one registration for this address.
        assertEquals(1, logCount("registered account-register@example.com as user"));
    }

    @Test
    public void differentPasswordsAreRefused() {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        // The captcha "1234" doesn't matter: the toast is asserted right after the tap with no
        // wait, so the mismatch is caught on the spot.
        fill(register, "account-register-differ@example.com", "secret2", "1234");
        click(register, R.id.sure_reg);
        assertEquals(text(R.string.two_psw_same), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkErrorEndsTheWait() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        // The dialog is opened first so the test can see the error close it.
        register.showProgressDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // What AccountManager reports when the server cannot be reached.
        Action.actionBroadcast(RuntimeEnvironment.getApplication(), 601, "com.longse.freeip.registeraction");
        // 601 is the code the broadcast carries; the screen answers it with the system_error toast
        // and hides the dialog.
        waitForToast(text(R.string.system_error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
