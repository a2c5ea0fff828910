package com.xc.hdscreen.media;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reading what a screen shows and touching it like a finger. */
final class Screen {

    private Screen() {
    }

    /** The texts of the text views shown on screen under root, in layout order (a list's edges left out). */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (!(view instanceof ListView) || isRow((ListView) view, child)) {
                    collect(child, out);
                }
            }
        }
    }

    private static boolean isRow(ListView list, View child) {
        int position = list.getPositionForView(child);
        return position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount();
    }

    /** The nearest view with this id around inside (inside itself or one of its parents). */
    static View around(View inside, int id) {
        View view = inside;
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the item of an AdapterView (grid cell, list row) that contains the view. */
    static void tapItem(View inside) {
        View child = inside;
        while (!(child.getParent() instanceof AdapterView)) {
            child = (View) child.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) child.getParent();
        int position = list.getPositionForView(child);
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A finger moved over the view from (x0, y0) to (x1, y1) in steps, then lifted. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Pulls a list's top down (refresh) or its end up (more) by most of its height. */
    static void pull(View list, boolean down) {
        float x = list.getWidth() / 2f;
        float h = list.getHeight();
        if (down) {
            drag(list, x, h * 0.1f, x, h * 0.9f);
        } else {
            drag(list, x, h * 0.9f, x, h * 0.1f);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
