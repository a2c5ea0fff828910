/*
 * Asks ChatManager for the list of devices that have event messages and shows it in a
 * pull-to-refresh list. The reply comes back through action for the broadcast named in getActions.
 * A successful reply replaces the rows of the list the adapter was built with, and any other
 * result code shows the empty view and an error toast.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EventDeviceList;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.ChatManager;
import com.xc.hdscreen.ui.adapter.EventDeviceAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDeviceActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{

    private TitleView titleView;
    private DynamicListView listView;
    /**
     * The adapter is built on this list; action refills it in place and then calls
     * notifyDataSetChanged.
     */
    private List<EventDeviceList> datas = new ArrayList<>();
    private EventDeviceAdapter adapter;
    private LinearLayout noImgAndVideo; //没有网络或者服务器端异常显示的界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_device);
        // The request goes out before the views are looked up; the reply handling in action uses
        // the listView, noImgAndVideo and adapter that initView sets.
        requestData();
        initView();
    }

    private void requestData(){
        // The dialog is closed in action once a reply arrives, whether it succeeded or failed.
        showProgressDialog();
        ChatManager.getInstace().getMsgDeviceList();
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.event_device_title);
        listView = (DynamicListView) findViewById(R.id.event_device_list);
        noImgAndVideo = (LinearLayout) findViewById(R.id.no_img_and_video);

        titleView.setTitle(getString(R.string.event_msg_device));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnRefreshListener(this);

        adapter = new EventDeviceAdapter(this, datas);
        LogUtil.e("EventDeviceActivity--------adapter",String.valueOf(adapter));
        listView.setAdapter(adapter);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.geteventmsgdevicelist");
        return actions;
    }

    @Override
    public void action(String action, Intent data, BroadcastReceiver receiver) {
        super.action(action, data, receiver);
        // Any code other than 200 goes to the error branch, including the -1 default when the
        // extra is missing.
        int resultKey = data.getIntExtra("com.longse.freeipresultKey", -1);
        if (resultKey == 200) {
            if ("com.longse.freeip.geteventmsgdevicelist".equals(action)) {
                dismissProgressDialog();
                Bundle b = data.getBundleExtra("responseDatakey");
                LogUtil.e("devicelist----action3----b",String.valueOf(b));
                // A missing bundle or list leaves the current rows and views as they are, though
                // the progress dialog is already closed.
                if (b != null) {
                    List<EventDeviceList> deviceLists = (List<EventDeviceList>) b.getSerializable("responseDatakey");
                    LogUtil.e("devicelist----action3----deviceLists",String.valueOf(deviceLists));
                    if (deviceLists != null) {
                        datas.clear();
                        datas.addAll(deviceLists);
                        // An empty reply swaps the list for the no-data view.
                        if (datas.size()==0){
                            listView.setVisibility(View.GONE);
                            noImgAndVideo.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            noImgAndVideo.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            dismissProgressDialog();
            listView.setVisibility(View.GONE);
            noImgAndVideo.setVisibility(View.VISIBLE);
            ToastUtils.ToastMessage(this,getString(R.string.intent_or_web));
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isDownRefresh) {
        // Only a pull-down refresh sends a new request; a load-more does nothing, and true is
        // returned in both cases.
        if (isDownRefresh) {
            requestData();
        }
        return true;
    }
}
