/*
 * Steps the user through four tutorial images. Each tap on the visible hotspot hides it, swaps in
 * the next image and reveals the next hotspot, and a tap on the fourth hotspot closes the screen.
 * Opening the screen saves the isfirststart_1 preference as true.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.StringCache;

public class DeviceManagerDemoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img;

    public static void startDeviceManagerDemoActivity(Context context) {
        Intent it = new Intent(context, DeviceManagerDemoActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status color is set before super.onCreate. The status_top view is then sized to the
        // status bar height.
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        // The flag is saved as soon as the screen opens, before the user finishes the demo.
        StringCache.getInstance().saveBooleanPreference("isfirststart_1", true);
        setContentView(R.layout.device_manager_demo_fg_layout);
        img = findViewById(R.id.img);
        img.setImageResource(R.drawable.device_demo1);
        // demo1 is made visible here. demo2 to demo4 start with the visibility the layout gives
        // them and are revealed one at a time in onClick.
        findViewById(R.id.demo1).setVisibility(View.VISIBLE);
        findViewById(R.id.demo1).setOnClickListener(this);
        findViewById(R.id.demo2).setOnClickListener(this);
        findViewById(R.id.demo3).setOnClickListener(this);
        findViewById(R.id.demo4).setOnClickListener(this);
        View statusView = findViewById(R.id.status_top);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusView.getLayoutParams();
        layoutParams.height = getStatusHeight();
        statusView.setLayoutParams(layoutParams);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each step hides the tapped hotspot so it cannot be tapped again; for example,
            // tapping demo1 shows device_demo2 and reveals demo2.
            case R.id.demo1:
                v.setVisibility(View.GONE);
                img.setImageResource(R.drawable.device_demo2);
                findViewById(R.id.demo2).setVisibility(View.VISIBLE);
                break;
            case R.id.demo2:
                v.setVisibility(View.GONE);
                img.setImageResource(R.drawable.device_demo3);
                findViewById(R.id.demo3).setVisibility(View.VISIBLE);
                break;
            case R.id.demo3:
                v.setVisibility(View.GONE);
                img.setImageResource(R.drawable.device_demo4);
                findViewById(R.id.demo4).setVisibility(View.VISIBLE);
                break;
            case R.id.demo4:
                // Any id not listed here falls through the switch and does nothing.
                finish();
                break;
        }
    }
}
