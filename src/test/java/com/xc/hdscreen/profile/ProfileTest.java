/*
 * Covers the own-profile screen, the name editor and the password change, each reached through the
 * Profile steps. Server-side changes are made either through the app's own screens or through
 * UserControllerManager while a broadcast is awaited. The user info is then reloaded and read back
 * from the StringCache "userInfo" entry. The edit and changePassword helpers hold the shared
 * navigation: profile row, wait for the started screen, launch it. Saving a name ends in the
 * editor finishing, and a changed password ends on the login screen.
 */
package com.xc.hdscreen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.activity.ChangePswActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.UserMessageActivity;
import com.xc.hdscreen.ui.activity.UserMsg_SettingActivity;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A10 change password, A11 own profile, A12 nickname and real name. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profileShowsTheAccount() throws Exception {
        signIn("profile-view@example.com", "secret123");
        // The real name is set outside the UI. awaitBroadcast runs the call and waits for the
        // setrealname broadcast, so the change is done before the user info is reloaded.
        awaitBroadcast("com.longse.freeip.setrealnameaction", new Runnable() {
            public void run() {
                UserControllerManager.getInstance().setRealNameAction("Ann Lee");
            }
        });
        reloadUserInfo();
        UserMessageActivity profile = Profile.profile();
        assertEquals("Ann Lee", Profile.text(profile, R.id.name_real));
        assertEquals("profile-view@example.com", Profile.text(profile, R.id.email_textview));
        // No nickname was ever set for this account, so its row is empty.
        assertEquals("", Profile.text(profile, R.id.name_nick));
    }

    @Test
    public void nicknameAndRealNameAreSaved() throws Exception {
        signIn("profile-names@example.com", "secret123");
        // The controller is kept rather than only the activity, so the profile's pause and resume
        // can be driven later in the test.
        ActivityController<UserMessageActivity> screen = Profile.profileScreen();
        UserMessageActivity profile = screen.get();
        // edit returns only once the editor is finishing, so the toast read next is the save
        // result.
        edit(profile, R.id.nickname_rel, "Annie");
        assertEquals("Nickname saved", ShadowToast.getTextOfLatestToast());
        edit(profile, R.id.realname_rel, "Ann Lee");
        assertEquals("Name saved", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the same instance makes the profile show the saved names without a
        // new screen being created. The username row is expected to mirror the nickname.
        screen.pause().resume();
        assertEquals("Annie", Profile.text(profile, R.id.name_nick));
        assertEquals("Annie", Profile.text(profile, R.id.username));
        assertEquals("Ann Lee", Profile.text(profile, R.id.name_real));
        // what the server stored
        reloadUserInfo();
        // After the reload, the cached UserInfo holds what the server returned, which shows the
        // names were stored and not only displayed.
        UserInfo stored = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
        assertEquals("Annie", stored.getSubName());
        assertEquals("Ann Lee", stored.getRealName());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        signIn("profile-emptyname@example.com", "secret123");
        UserMessageActivity profile = Profile.profile();
        click(profile, R.id.nickname_rel);
        UserMsg_SettingActivity editor = launch(UserMsg_SettingActivity.class, waitForStarted(profile, UserMsg_SettingActivity.class));
        // delete_all empties the field, so saving is refused with the content_null toast and the
        // editor is not finishing.
        click(editor, R.id.delete_all);
        click(editor, R.id.title_right_text);
        assertEquals(editor.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void passwordChangeLeadsToLogin() throws Exception {
        // signIn returns the address it signed in with, and that address is used again to log in
        // with the new password.
        final String email = signIn("profile-password@example.com", "secret123");
        ChangePswActivity change = changePassword();
        Profile.type(change, R.id.input_before_psw, "secret123");
        Profile.type(change, R.id.input_new_psw, "better456");
        Profile.type(change, R.id.input_sure_psw, "better456");
        click(change, R.id.title_right_text);
        // A successful change ends by starting LoginActivity from the change screen.
        waitForStarted(change, LoginActivity.class);
        assertTrue(serverLog().contains("https POST www.api-server.example/as/user/setPassword"));
        // The default passed is null, so an empty string shows the saved password key is still
        // present but cleared.
        assertEquals("", StringCache.getInstance().queryCache("password", null));
        // The server now accepts the new password: logIn returns HTTP status 200.
        assertEquals(200, logIn(email, "better456"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        signIn("profile-oldpassword@example.com", "secret123");
        ChangePswActivity change = changePassword();
        // The old password differs from the real one by its last character.
        Profile.type(change, R.id.input_before_psw, "secret124");
        Profile.type(change, R.id.input_new_psw, "better456");
        Profile.type(change, R.id.input_sure_psw, "better456");
        click(change, R.id.title_right_text);
        assertEquals(change.getString(R.string.before_psw_wrong), ShadowToast.getTextOfLatestToast());
        // On refusal the before_psw_wrong toast shows and the old-password field is emptied for a
        // new try.
        assertEquals("", Profile.text(change, R.id.input_before_psw));
    }

    /**
     * Follows the path own profile, then the changepsw_rel row, then launches the
     * ChangePswActivity the profile started.
     */
    private static ChangePswActivity changePassword() throws Exception {
        UserMessageActivity profile = Profile.profile();
        click(profile, R.id.changepsw_rel);
        return launch(ChangePswActivity.class, waitForStarted(profile, ChangePswActivity.class));
    }

    /** Opens the editor of a name from the profile, types the new value and saves it. */
    private static void edit(UserMessageActivity profile, int row, String value) throws Exception {
        click(profile, row);
        // The row click only records the start of UserMsg_SettingActivity, and the editor is then
        // launched from that intent with its extras.
        Intent intent = waitForStarted(profile, UserMsg_SettingActivity.class);
        final UserMsg_SettingActivity editor = launch(UserMsg_SettingActivity.class, intent);
        Profile.type(editor, R.id.detail_msg, value);
        click(editor, R.id.title_right_text);
        // The save goes to the server. The editor is polled until it is finishing, which marks the
        // save as done.
        waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }
}
