package com.xc.hdscreen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A19 the side menu's account header, A18 log out from the menu. */
public class MenuTest extends AppTestBase {

    @Test
    public void headerShowsTheSignedInUser() throws Exception {
        signIn("profile-header@example.com", "secret123");
        awaitBroadcast("com.longse.freeip.setnicknameaction", new Runnable() {
            public void run() {
                UserControllerManager.getInstance().setNickNameAction("Annie");
            }
        });
        reloadUserInfo();
        MainActivity main = Profile.main();
        assertEquals("Annie", Profile.text(main, R.id.user_name));
        assertEquals(View.GONE, main.findViewById(R.id.none_img).getVisibility());
        assertEquals("Version 1.0", Profile.text(main, R.id.version));
    }

    @Test
    public void signingInLoadsTheSavedAvatarIntoTheHeader() throws Exception {
        final String email = signIn("profile-headericon@example.com", "secret123");
        StringCache.getInstance().saveBooleanPreference("islogin", false);
        Profile.picture(LocaleFileManager.getInstance().getIcon(), Color.MAGENTA);
        final MainActivity main = Profile.main();
        assertEquals(main.getString(R.string.please_login), Profile.text(main, R.id.user_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.none_img).getVisibility());
        logIn(email, "secret123");
        Drawable avatar = ((ImageView) main.findViewById(R.id.head_img)).getDrawable();
        assertTrue(avatar instanceof BitmapDrawable);
        // the 400 x 300 picture of the icon file
        assertEquals(400, ((BitmapDrawable) avatar).getBitmap().getWidth());
        assertEquals(300, ((BitmapDrawable) avatar).getBitmap().getHeight());
        assertEquals(email, Profile.text(main, R.id.user_name));
    }

    @Test
    public void logoutLeavesAccountAndPlatform() throws Exception {
        signIn("profile-logout@example.com", "secret123");
        StringCache.getInstance().addCache("wechat_token", "left-over");
        final MainActivity main = Profile.main();
        waitFor("platform login", new Callable<Boolean>() {
            public Boolean call() {
                return main.isRegister;
            }
        });
        click(main, R.id.logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Profile.click(dialog, R.id.sure_logout);
        waitFor("platform left", new Callable<Boolean>() {
            public Boolean call() {
                return !main.isRegister;
            }
        });
        assertFalse(dialog.isShowing());
        assertFalse(StringCache.getInstance().getBooleanPreference("islogin"));
        assertEquals("", StringCache.getInstance().queryCache("user_name", null));
        assertEquals("", StringCache.getInstance().queryCache("wechat_token", null));
        assertEquals(main.getString(R.string.please_login), Profile.text(main, R.id.user_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.none_img).getVisibility());
    }

    @Test
    public void logoutWhenSignedOutSaysSo() throws Exception {
        MainActivity main = Profile.main();
        click(main, R.id.logout);
        assertEquals(main.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
    }
}
