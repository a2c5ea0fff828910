/*
 * Checks the launcher path. LoadingActivity is launched and the intent it fires at MainActivity is
 * captured and launched in turn; the main screen must then have a content fragment. A second test
 * starts the app and checks that the account cache is empty.
 */
package com.xc.hdscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.xc.hdscreen.manage.AppCacheManager;
import com.xc.hdscreen.ui.activity.LoadingActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;

public class StartupTest extends AppTestBase {

    @Test
    public void startOpensMainScreen() throws Exception {
        LoadingActivity loading = launch(LoadingActivity.class, new Intent());
        Intent main = waitForStarted(loading, MainActivity.class);
        assertNotNull(main);
        MainActivity activity = launch(MainActivity.class, main);
        assertNotNull(activity.getContentFragment());
    }

    /** After the start the account cache reads the last saved account from the database: none yet. */
    @Test
    public void savedAccountIsReadAfterTheStart() throws Exception {
        startApp();
        // The empty string means no saved account was found in the database.
        assertEquals("", AppCacheManager.getInstance().getAccount());
    }
}
