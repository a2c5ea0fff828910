/*
 * Drives the Mine hub and the settings page as a user would. Each test either signs in or stays
 * signed out, sometimes seeds the shared StringCache, and opens Mine through Profile.mine(). It
 * then checks the shown texts and that tapping an entry starts the expected screen. The sign-in
 * and StringCache.getInstance() are the state that each test sets up before Mine opens. The
 * push-switch test also checks that the switch state outlives one settings screen.
 */
package com.xc.hdscreen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.CheckVersionActivity;
import com.xc.hdscreen.ui.activity.CloudDeviceActivity;
import com.xc.hdscreen.ui.activity.DownLoadActivity;
import com.xc.hdscreen.ui.activity.EventDeviceActivity;
import com.xc.hdscreen.ui.activity.ImageActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.SettingActivity;
import com.xc.hdscreen.ui.activity.SuggestionActivity;
import com.xc.hdscreen.ui.activity.SummerTimeSetActivity;
import com.xc.hdscreen.ui.activity.UserMessageActivity;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A14 the "Mine" hub and its entries, A15 the settings page. */
public class MineTest extends AppTestBase {

    @Test
    public void mineShowsTheAccountAndOpensEachEntry() throws Exception {
        signIn("profile-mine@example.com", "secret123");
        // Seeded before Mine opens, because Mine's summ_show row is expected to show this value
        // ("+1") when it is created.
        StringCache.getInstance().addCache("itemchoose", "+1");
        MineActivity mine = Profile.mine();
        assertEquals("profile-mine@example.com", Profile.text(mine, R.id.name_mine));
        // The email row is the email_mine format string filled with the account address, so the
        // expected text is built from the same resource.
        assertEquals(String.format(mine.getString(R.string.email_mine), "profile-mine@example.com"), Profile.text(mine, R.id.email_mine));
        assertEquals("+1", Profile.text(mine, R.id.summ_show));
        // Every entry is tapped on the same Mine instance, and opens only checks that Mine started
        // the screen. None of these screens is launched, so Mine stays the screen under test.
        opens(mine, R.id.sum_set, SummerTimeSetActivity.class);
        opens(mine, R.id.about_me, UserMessageActivity.class);
        opens(mine, R.id.main_setting, SettingActivity.class);
        opens(mine, R.id.msg_set, EventDeviceActivity.class);
        opens(mine, R.id.cloud_device, CloudDeviceActivity.class);
        opens(mine, R.id.suggest, SuggestionActivity.class);
        opens(mine, R.id.version_look, CheckVersionActivity.class);
        opens(mine, R.id.download, DownLoadActivity.class);
        opens(mine, R.id.img_set, ImageActivity.class);
    }

    @Test
    public void signedOutMineAsksForLogin() throws Exception {
        // With no signIn call the app is signed out. The name row shows the please_login text and
        // the email row is empty.
        MineActivity mine = Profile.mine();
        assertEquals(mine.getString(R.string.please_login), Profile.text(mine, R.id.name_mine));
        assertEquals("", Profile.text(mine, R.id.email_mine));
        // Entries tied to an account route to LoginActivity while signed out. The suggestion entry
        // at the end still opens its own screen.
        opens(mine, R.id.about_me, LoginActivity.class);
        opens(mine, R.id.main_setting, LoginActivity.class);
        opens(mine, R.id.msg_set, LoginActivity.class);
        opens(mine, R.id.cloud_device, LoginActivity.class);
        opens(mine, R.id.suggest, SuggestionActivity.class);
    }

    @Test
    public void settingsOpenTheirPages() throws Exception {
        signIn("profile-settings@example.com", "secret123");
        StringCache.getInstance().addCache("itemchoose", "+1");
        MineActivity mine = Profile.mine();
        click(mine, R.id.main_setting);
        // The settings screen is launched from the very intent Mine started, so it gets whatever
        // extras Mine put in.
        SettingActivity settings = launch(SettingActivity.class, waitForStarted(mine, SettingActivity.class));
        assertEquals("+1", Profile.text(settings, R.id.summ_show));
        opens(settings, R.id.sum_set, SummerTimeSetActivity.class);
        // After the summer-time entry is opened from settings, the "str" cache key is expected to
        // hold the seeded "+1".
        assertEquals("+1", StringCache.getInstance().queryCache("str", ""));
        opens(settings, R.id.suggest, SuggestionActivity.class);
        opens(settings, R.id.version_look, CheckVersionActivity.class);
    }

    @Test
    public void pushSwitchIsKeptAndTappedTwiceAsksToWait() throws Exception {
        signIn("profile-push@example.com", "secret123");
        MineActivity mine = Profile.mine();
        click(mine, R.id.main_setting);
        SettingActivity settings = launch(SettingActivity.class, waitForStarted(mine, SettingActivity.class));
        // A fresh account's push switch starts unselected.
        assertFalse(settings.findViewById(R.id.msg_check).isSelected());
        click(settings, R.id.msg_check);
        // The first tap selects the switch without any toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.msg_check).isSelected());
        click(settings, R.id.msg_check);
        // A second tap is answered with the noti_click toast and the switch stays selected rather
        // than toggling back.
        assertEquals(settings.getString(R.string.noti_click), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.msg_check).isSelected());
        // The settings screen is finished and a new one is opened from Mine. It still shows the
        // switch selected, so the state lives beyond one activity instance.
        settings.finish();
        click(mine, R.id.main_setting);
        SettingActivity again = launch(SettingActivity.class, waitForStarted(mine, SettingActivity.class));
        assertTrue(again.findViewById(R.id.msg_check).isSelected());
    }

    /**
     * Taps an entry and asserts that `from` started `screen`. The returned intent is dropped, so
     * the new screen is never created.
     */
    private static void opens(android.app.Activity from, int entry, Class<?> screen) throws Exception {
        click(from, entry);
        waitForStarted(from, screen);
    }
}
