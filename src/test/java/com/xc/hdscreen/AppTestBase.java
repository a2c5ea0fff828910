package com.xc.hdscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.LoadingActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.view.GLPlayView;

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

    /** The screens set up in this test (launch adds each; a test that builds one itself adds it too). */
    public static final List<Activity> launched = new ArrayList<>();

    @After
    public void resetCamera() throws Exception {
        NativeMediaPlayer.JniAppClassExist();
        // Their windows go: a late answer of another thread must not lay them out in the next test's set-up.
        for (Activity activity : launched) {
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        launched.clear();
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
        waitFor(what, 15000, new Runnable() {
            public void run() {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }, condition);
    }

    /** Like waitFor(what, condition), for ms at most, with step (what moves the main looper on) run before each look. */
    public static void waitFor(String what, long ms, Runnable step, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step.run();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** A way to wait until a condition holds: waitFor, or one that does more meanwhile. */
    public interface Wait {
        void until(String what, Callable<Boolean> condition) throws Exception;
    }

    /** Waits for the activity to start another screen and returns the intent it used. */
    public static Intent waitForStarted(Activity activity, Class<?> screen) throws Exception {
        return waitForStarted(activity, screen, AppTestBase::waitFor);
    }

    /** waitForStarted, waiting the given way. */
    public static Intent waitForStarted(final Activity activity, final Class<?> screen, Wait wait) throws Exception {
        final Intent[] started = new Intent[1];
        wait.until(screen.getSimpleName(), new Callable<Boolean>() {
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

    /** How many screens of that class the activity has started (drains its started intents). */
    public static int started(Activity activity, Class<?> screen) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        launched.add(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The app's start: the launcher screen, then the MainActivity it opens. */
    public static MainActivity startApp() throws Exception {
        LoadingActivity loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        return launch(MainActivity.class, waitForStarted(loading, MainActivity.class));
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

    /** The popup window shown last, or null. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static int resultOf(Intent intent) {
        return intent.getIntExtra("com.longse.freeipresultKey", -1);
    }

    /** The cloud server's log (mailed codes, captcha digits). */
    public static String serverLog() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/__log").openConnection();
        return new String(read(connection.getInputStream()), "UTF-8");
    }

    /** All bytes of the stream, which is closed. */
    public static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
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

    /** A camera of stubs/resources/cameras.json, as the stand-ins know it, by its id or LAN address. */
    public static JSONObject camera(String id) throws Exception {
        InputStream in = AppTestBase.class.getResourceAsStream("/cameras.json");
        JSONArray cameras = new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("cameras");
        for (int i = 0; i < cameras.length(); i++) {
            if (cameras.getJSONObject(i).getString("id").equals(id) || cameras.getJSONObject(i).getString("lan").equals(id)) {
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
        ImageView captchaView = new ImageView(RuntimeEnvironment.getApplication());
        account.showCodeImg(captchaView);
        final String captcha = captcha(captchaView);
        assertTrue("registered", resultOf(awaitBroadcast("com.longse.freeip.registeraction", new Runnable() {
            public void run() {
                account.submitResgisterInfo(captcha, email, password);
            }
        })) == 200);
        assertTrue("signed in", logIn(email, password) == 200);
        reloadUserInfo();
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

    /** Waits for the captcha view to show its picture; returns the digits the server logged for this session. */
    public static String captcha(final ImageView view) throws Exception {
        final String cookie = StringCache.getInstance().queryCache("cookie", "");
        waitFor("captcha", new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() != null;
            }
        });
        return lastLogged("captcha for session " + cookie + ":");
    }

    /** Signs in through AccountManager (an account already registered); returns the result code. */
    public static int logIn(final String email, final String password) throws Exception {
        return resultOf(awaitBroadcast("com.longse.freeip.loginaction", new Runnable() {
            public void run() {
                AccountManager.getInstance().loginAction(email, password);
            }
        }));
    }

    /** Loads the signed-in user's profile from the server again (into StringCache "userInfo"). */
    public static void reloadUserInfo() throws Exception {
        awaitBroadcast("com.longse.freeip.getuserinfoaction", new Runnable() {
            public void run() {
                UserControllerManager.getInstance().getUserInfoaction();
            }
        });
    }

    /** Cloud storage on the signed-in account's own camera: its free gift plan, claimed through AccountManager. */
    public static void giftPlan(final String deviceId) throws Exception {
        assertEquals(200, resultOf(awaitBroadcast("com.longse.freeip.actionTheGiftForDeviceFromUs", new Runnable() {
            public void run() {
                AccountManager.getInstance().usingTheGiftForDeviceFromUs("p7-gift-USD", deviceId);
            }
        })));
    }

    /** Posts to the cloud server with the app's session, as the app's HttpInferaceFactory does; returns the reply. */
    public static String post(String url, Map<String, String> params) {
        final String[] reply = new String[1];
        HttpInferaceFactory.getPostResponse(url, params, new HttpInferaceFactory.postCallBack() {
            public void responseSuccess(String data) {
                reply[0] = data;
            }

            public void responseError(int code) {
            }
        });
        return reply[0];
    }

    /** A direct (IP / RTSP) device saved on the phone (port 554, login admin / the password of the camera at ip, else pass1234; uuid name + "-id"). */
    public static RtspDeviceInfo directDevice(String name, String ip, String type, int channels) throws Exception {
        RtspDeviceInfo device = new RtspDeviceInfo();
        device.setUuid(name + "-id");
        device.setDeviceName(name);
        device.setDeviceType(type);
        device.setDeviceIp(ip);
        device.setDevicePort(554);
        device.setUserName("admin");
        device.setUserPwd(ip.startsWith("127.0.0.2") ? camera(ip).getString("password") : "pass1234");
        device.setDeviceChannels(channels);
        new DAO(RuntimeEnvironment.getApplication()).addDevice(device);
        return device;
    }

    /** The last picture the camera gave to a player view (null: none yet). */
    public static Bitmap picture(GLPlayView view) {
        try {
            java.lang.reflect.Field frame = GLPlayView.class.getDeclaredField("frame");
            frame.setAccessible(true);
            return (Bitmap) frame.get(view);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view under root whose text is text (its row or cell is its parent chain). */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
