/*
 * Displays the activity_rtsp_search layout and calls initwedget only after setContentView, so view
 * lookups made there can find the layout's views.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.TitleView;

public class RtspSearchActivity extends BaseActivity {

    private TitleView directAddDeviceTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtsp_search);

        initwedget();
    }

    private void initwedget() {

    }

}
