package com.xc.hdscreen.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.view.GLPlayView;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps on the video screens that the tests of this area share. */
public abstract class VideoTestBase extends AppTestBase {

    static final String CAMERA = "1000100000001";
    static final String RECORDER = "4001100000003";
    static final String PANORAMA = "1000500000004";

    /** Signs a new account "playback-<name>@example.com" in with the given cameras bound. */
    static void signInWith(String name, String... cameraIds) throws Exception {
        signIn("playback-" + name + "@example.com", "secret123", cameraIds);
    }

    /**
     * In the device picker the host opened: taps the rows showing the given labels (a group or
     * recorder row expands, a camera or channel row is chosen), then the confirm button, and hands
     * the picker's result back to the host.
     */
    static void pick(Activity host, String... labels) throws Exception {
        final Intent request = waitForStarted(host, AddDevicePlayActivity.class);
        AddDevicePlayActivity picker = launch(AddDevicePlayActivity.class, request);
        final ListView list = (ListView) picker.findViewById(R.id.device_list);
        for (final String label : labels) {
            final View[] row = new View[1];
            waitFor("row " + label, new Callable<Boolean>() {
                public Boolean call() {
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1080, 1920);
                    for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                        row[0] = clickableWith(list.getChildAt(i), label);
                    }
                    return row[0] != null;
                }
            });
            row[0].performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(picker, R.id.add_device);
        assertTrue("picker finished", picker.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable view around a shown text equal to label, inside v. */
    static View clickableWith(View v, String label) {
        View p = withText(v, label);
        while (p != null && !p.hasOnClickListeners()) {
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        return p;
    }

    /**
     * Like AppTestBase.waitFor, but the main looper's clock moves on with real time, so the
     * screens' delayed posts run as they would on a phone (the camera answers in real time).
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 20000, new Runnable() {
            long last = System.currentTimeMillis();

            public void run() {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
            }
        }, condition);
    }

    /** Lets the screens run for ms of real time. */
    static void pass(long ms) throws Exception {
        final long until = System.currentTimeMillis() + ms;
        await("time", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() >= until;
            }
        });
    }

    /** A finger drag of dx pixels across the view. */
    static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f + 300;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video windows under root that show a picture from their camera. */
    static int windowsWithPicture(View root) throws Exception {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return 0;
        }
        if (root instanceof GLPlayView) {
            return picture((GLPlayView) root) != null ? 1 : 0;
        }
        int n = 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += windowsWithPicture(((ViewGroup) root).getChildAt(i));
            }
        }
        return n;
    }

    /** The shown texts of the views with this id under root. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<String>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** A private field of an app view: what it draws, for views that tell it through no getter. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
