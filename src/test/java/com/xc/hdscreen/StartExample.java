package com.xc.hdscreen;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.ui.activity.LoadingActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;

/**
 * The README's start: Robolectric hosts the app, the cloud server replacement answers, the launcher screen
 * runs until it opens MainActivity, and the texts that screen shows are printed.
 * Run: mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        LoadingActivity loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = launch(MainActivity.class, waitForStarted(loading, MainActivity.class));
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
