package com.xc.hdscreen.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.UserMessageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Steps the profile tests share: the screens a user passes on the way, pictures, a dialog's button. */
final class Profile {

    private Profile() {
    }

    /**
     * The main screen, as the app shows it after the start, once its daily version check is answered
     * (a request made while that check still fetches the session cookie fails at once).
     */
    static MainActivity main() throws Exception {
        final MainActivity[] main = new MainActivity[1];
        AppTestBase.awaitBroadcast("com.longse.freeip.checkversionaction", new Runnable() {
            public void run() {
                main[0] = AppTestBase.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            }
        });
        return main[0];
    }

    /** Menu header -> "Mine". */
    static MineActivity mine() throws Exception {
        MainActivity main = main();
        AppTestBase.click(main, R.id.head_img_layout);
        return AppTestBase.launch(MineActivity.class, AppTestBase.waitForStarted(main, MineActivity.class));
    }

    /** Menu header -> "Mine" -> own profile. */
    static UserMessageActivity profile() throws Exception {
        return profileScreen().get();
    }

    /** The profile screen with its lifecycle, for coming back to it. */
    static ActivityController<UserMessageActivity> profileScreen() throws Exception {
        MineActivity mine = mine();
        AppTestBase.click(mine, R.id.about_me);
        ActivityController<UserMessageActivity> screen = Robolectric.buildActivity(UserMessageActivity.class,
                AppTestBase.waitForStarted(mine, UserMessageActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks a button of a dialog. */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started for a result, checked against the expected intent action. */
    static ShadowActivity.IntentForResult startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started == null ? null : started.intent.getAction());
        return started;
    }

    /** A plain picture of one colour, as a camera or the gallery would hold it. */
    static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** What a crop screen hands back: the cut-out as the "data" bitmap. */
    static Intent cropped() {
        Bitmap bitmap = Bitmap.createBitmap(130, 110, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return new Intent().putExtra("data", bitmap);
    }

    static byte[] download(String url) throws Exception {
        return AppTestBase.read(new URL(url).openStream());
    }
}
