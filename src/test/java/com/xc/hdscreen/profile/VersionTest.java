/*
 * Tests the version check made on request from Mine and the silent check MainActivity makes at
 * start. The system property "cloudserver.clientVersion" makes the server report a newer version,
 * and each test clears it in finally so later tests get the default answer. The "checkVersion"
 * cache key records the check day: today's date when the app is current, empty when an update is
 * offered. checkOnRequest returns once the progress dialog is gone, and updateDialog waits for an
 * alert and reads its message.
 */
package com.xc.hdscreen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.CheckVersionActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.dialog.ProcessDialog;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** A17 the version check from "Mine", and MainActivity's silent check once a day. */
public class VersionTest extends AppTestBase {

    /** Checks the version from Mine -> version; the answer is shown once the progress dialog is gone. */
    private static CheckVersionActivity checkOnRequest() throws Exception {
        MineActivity mine = Profile.mine();
        click(mine, R.id.version_look);
        CheckVersionActivity check = launch(CheckVersionActivity.class, waitForStarted(mine, CheckVersionActivity.class));
        // The installed version the check screen shows is "1.0".
        assertEquals("1.0", Profile.text(check, R.id.version_text));
        click(check, R.id.check_version_btn);
        // The answer may come, and its dialog show, while the click is handled: the progress dialog is looked up.
        Dialog shown = null;
        // Every shown dialog is scanned and the last ProcessDialog is kept. It may already be
        // dismissed, so its showing state is not relied on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProcessDialog) {
                shown = dialog;
            }
        }
        final Dialog progress = shown;
        // The progress dialog must belong to this check screen: its context wraps the activity.
        assertSame(check, ((ContextWrapper) progress.getContext()).getBaseContext());
        // Polls until the progress dialog hides, which is when the answer's toast or dialog has
        // been shown.
        waitFor("answer", new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        return check;
    }

    /** The message of the update dialog shown last. */
    private static String updateDialog() throws Exception {
        // Waits until any alert dialog has been created, then reads the message of the most recent
        // one.
        waitFor("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void versionIsCheckedOnRequest() throws Exception {
        CheckVersionActivity check = checkOnRequest();
        // When the versions match, only the latest_version toast shows and no update dialog is
        // made.
        assertEquals(check.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionIsOfferedOnRequest() throws Exception {
        // Set before the check so the server answers "2.0"; finally clears it even when an
        // assertion fails.
        System.setProperty("cloudserver.clientVersion", "2.0");
        try {
            CheckVersionActivity check = checkOnRequest();
            // The expected message is new_version filled with "2.0".
            assertEquals(check.getString(R.string.new_version, "2.0"), updateDialog());
        } finally {
            System.clearProperty("cloudserver.clientVersion");
        }
    }

    @Test
    public void currentAppIsCheckedOnceADay() throws Exception {
        Profile.main();
        // A current app stores today's date in yyyy-MM-dd form, so MainActivity skips the check
        // for the rest of the day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), StringCache.getInstance().queryCache("checkVersion", ""));
    }

    @Test
    public void newerVersionIsCheckedAgainAtNextStart() throws Exception {
        System.setProperty("cloudserver.clientVersion", "2.0");
        try {
            // resultOf reads the result the awaited check broadcast carried, here 200.
            assertEquals(200, resultOf(awaitBroadcast("com.longse.freeip.checkversionaction", new Runnable() {
                public void run() {
                    launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
                }
            })));
            // With a newer version found the date is left empty, so the next start checks again.
            assertEquals("", StringCache.getInstance().queryCache("checkVersion", ""));
            assertTrue(updateDialog().contains("2.0"));
        } finally {
            System.clearProperty("cloudserver.clientVersion");
        }
    }
}
