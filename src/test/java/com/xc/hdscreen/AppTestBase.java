package com.xc.hdscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.utils.StringCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stub.server.CloudServer;

/** Base of the job tests: the cloud server replacement runs, the camera stand-in is reset after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        CloudServer.ensureRunning();
    }

    /** Each test starts on a server that has forgotten every account: a camera has one owner. */
    @Before
    public void freshServer() throws Exception {
        resetServer();
    }

    public static void resetServer() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/__reset").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        assertTrue(connection.getResponseCode() == 200);
    }

    @After
    public void resetCamera() throws Exception {
        NativeMediaPlayer.JniAppClassExist();
        // Each test makes a new Application, whose onCreate sets Glide's view tag id again: a real process
        // does that once, so Glide's statics are cleared as a new process would have them.
        for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
            java.lang.reflect.Field field = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : (Object) Boolean.FALSE);
        }
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Likewise the platform login state of the process.
        com.xc.hdscreen.manage.PlatformManager.percent = 0;
        java.lang.reflect.Field platform = com.xc.hdscreen.manage.PlatformManager.class.getDeclaredField("instance");
        platform.setAccessible(true);
        platform.set(null, null);
    }

    /** Runs the main looper until the condition holds (the server and the camera answer on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Waits for the activity to start another screen and returns the intent it used. */
    public static Intent waitForStarted(final Activity activity, final Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return started[0];
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the trigger and waits for the app's result broadcast of that action; returns it. */
    public static Intent awaitBroadcast(String action, Runnable trigger) throws Exception {
        final Intent[] got = new Intent[1];
        Context app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        };
        app.registerReceiver(receiver, new IntentFilter(action));
        try {
            trigger.run();
            waitFor(action, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return got[0] != null;
                }
            });
        } finally {
            app.unregisterReceiver(receiver);
        }
        return got[0];
    }

    public static int resultOf(Intent intent) {
        return intent.getIntExtra("com.longse.freeipresultKey", -1);
    }

    /** The cloud server's log (mailed codes, captcha digits). */
    public static String serverLog() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/__log").openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The last value the server logged as "prefix VALUE" (e.g. "captcha for session ID:"). */
    public static String lastLogged(String prefix) throws Exception {
        Matcher matcher = Pattern.compile(Pattern.quote(prefix) + "\\s*(\\S+)").matcher(serverLog());
        String value = null;
        while (matcher.find()) {
            value = matcher.group(1);
        }
        return value;
    }

    /** A camera of stubs/resources/cameras.json, as the stand-ins know it. */
    public static JSONObject camera(String id) throws Exception {
        InputStream in = AppTestBase.class.getResourceAsStream("/cameras.json");
        JSONArray cameras = new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("cameras");
        for (int i = 0; i < cameras.length(); i++) {
            if (cameras.getJSONObject(i).getString("id").equals(id)) {
                return cameras.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException(id);
    }

    /**
     * Registers a new account (captcha read from the server's log), signs in and binds the cameras,
     * all through the app's own managers. Returns the account name.
     */
    public static String signIn(final String email, final String password, String... cameraIds) throws Exception {
        final AccountManager account = AccountManager.getInstance();
        awaitBroadcast("com.longse.freeip.checkUsername", new Runnable() {
            public void run() {
                account.checkUsername(email);
            }
        });
        final String cookie = StringCache.getInstance().queryCache("cookie", "");
        final ImageView captchaView = new ImageView(RuntimeEnvironment.getApplication());
        account.showCodeImg(captchaView);
        waitFor("captcha", new Callable<Boolean>() {
            public Boolean call() {
                return captchaView.getDrawable() != null;
            }
        });
        final String captcha = lastLogged("captcha for session " + cookie + ":");
        assertTrue("registered", resultOf(awaitBroadcast("com.longse.freeip.registeraction", new Runnable() {
            public void run() {
                account.submitResgisterInfo(captcha, email, password);
            }
        })) == 200);
        assertTrue("signed in", resultOf(awaitBroadcast("com.longse.freeip.loginaction", new Runnable() {
            public void run() {
                account.loginAction(email, password);
            }
        })) == 200);
        awaitBroadcast("com.longse.freeip.getuserinfoaction", new Runnable() {
            public void run() {
                UserControllerManager.getInstance().getUserInfoaction();
            }
        });
        for (final String id : cameraIds) {
            final JSONObject camera = camera(id);
            assertTrue("bound " + id, resultOf(awaitBroadcast("com.longse.freeip.binddeviceaction", new Runnable() {
                public void run() {
                    DeviceControllerManager.getInstance().bindDeviceAction(id, camera.optString("user"), camera.optString("password"), "");
                }
            })) == 200);
        }
        return email;
    }
}
