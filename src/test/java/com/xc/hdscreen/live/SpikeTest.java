package com.xc.hdscreen.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.LoadingActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

public class SpikeTest extends AppTestBase {

    @Test
    public void spike() throws Exception {
        signIn("live-spike@example.com", "secret123", "IPC1000A01", "NVR4001C03");
        LoadingActivity loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        final MainActivity main = launch(MainActivity.class, waitForStarted(loading, MainActivity.class));
        Fragment f = main.getContentFragment();
        System.out.println("FRAG " + f);
        View add = f.getView().findViewById(R.id.screen_frame).findViewById(R.id.add_video_img);
        add.performClick();
        Intent pick = waitForStarted(main, AddDevicePlayActivity.class);
        System.out.println("PICK " + pick.getExtras());
        final AddDevicePlayActivity picker = launch(AddDevicePlayActivity.class, pick);
        final ListView list = (ListView) picker.findViewById(R.id.device_list);
        waitFor("rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            print(row, "row" + i);
        }
    }

    static void print(View v, String p) {
        if (v instanceof TextView) System.out.println(p + " " + v.getClass().getSimpleName() + " id=" + idName(v) + " '" + ((TextView) v).getText() + "' vis=" + v.getVisibility());
        else System.out.println(p + " " + v.getClass().getSimpleName() + " id=" + idName(v) + " vis=" + v.getVisibility() + " tag=" + v.getTag());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), p + "  ");
    }

    static String idName(View v) {
        try { return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); }
    }
}
