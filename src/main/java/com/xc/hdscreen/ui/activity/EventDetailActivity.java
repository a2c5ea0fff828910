/*
 * Shows one EventMsg that start passes in: its picture loaded with Glide, the device name or id,
 * and its creation time formatted as a date. Tapping the picture opens the image browser for that
 * single picture.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.TitleView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 单个事件消息详情
 */
public class EventDetailActivity extends BaseActivity {

    private TitleView titleView;
    private ImageView img;
    private TextView name;
    private TextView time;
    private EventMsg eventMsg;
    private Context context;
    private ArrayList<String> images = new ArrayList<>();

    /**
     * Stores the message under the "event_msg" extra, which initView reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, EventMsg eventMsg) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("event_msg", eventMsg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        initView();
    }

    private void initView() {

        context = EventDetailActivity.this;

        Intent intent = getIntent();
        // Without the extra there is nothing to show, so the screen closes before any view is set
        // up.
        if (intent == null || !intent.hasExtra("event_msg")) {
            finish();
            return;
        }

        eventMsg = (EventMsg) intent.getSerializableExtra("event_msg");

        titleView = (TitleView) findViewById(R.id.title);
        img = (ImageView) findViewById(R.id.img);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        titleView.setTitle(R.string.event_detail);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on each tap so that it holds only this event's picture.
                images.clear();
                images.add(eventMsg.getPic());
                Action.startImageBrowseActivity(EventDetailActivity.this, images, -2);
            }
        });

        // The placeholder is shown in the view while the picture loads.
        Glide.with(context).load(eventMsg.getPic()).dontAnimate().placeholder(R.drawable.no_img_2).into(img);

        // The device name comes first and the id is the fallback; if both are empty, the text from
        // the layout stays.
        if (!TextUtils.isEmpty(eventMsg.getDevice_name())) {
            name.setText(eventMsg.getDevice_name());
        } else if (!TextUtils.isEmpty(eventMsg.getDevice_id())) {
            name.setText(eventMsg.getDevice_id());
        }

        if (!TextUtils.isEmpty(eventMsg.getCreate_time())) {
            try {
                // The value is read as milliseconds since the epoch, so "1000" means one second
                // after it, and is formatted in the default locale's date-time style. A value that
                // is not a number throws, and the time text stays unset.
                long timeLong = Long.valueOf(eventMsg.getCreate_time());
                DateFormat df = DateFormat.getDateTimeInstance();
                String o = df.format(new Date(timeLong));
                time.setText(o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
