/*
 * Shows a list of event messages that ChatManager fetches, with a refresh that reloads from the
 * start and paging that continues from the last loaded item. Requests go out through getEventMg,
 * and the results arrive at action as broadcasts for the actions named in getActions. action fills
 * the shared datas list that the adapter draws. isRefreshMode is set before each request, so the
 * response knows whether to replace the list or append to it. A successful delete broadcast
 * empties the list and reloads it from the start.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.ChatManager;
import com.xc.hdscreen.ui.adapter.EventMsgAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Video or image event list
 *
 */
public class EventMessageListActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{

    private TitleView titleView;
    private DynamicListView listView;
    private List<EventMsg> datas = new ArrayList<EventMsg>();
    private EventMsgAdapter adapter;
    private LinearLayout noImgAndVideo;
    /**
     * True while the pending request is a full reload, so the next list response clears datas
     * before appending; loadMore sets it false.
     */
    private boolean isRefreshMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_message_list);
        initView();
    }

    private void initView(){
        titleView = (TitleView) findViewById(R.id.event_msg_title);
        listView = (DynamicListView) findViewById(R.id.listview);
        noImgAndVideo = (LinearLayout) findViewById(R.id.no_img_and_video);
        titleView.setTitle(getString(R.string.event_msg_title));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnRefreshListener(this);
        listView.setDoMoreWhenBottom(false);
        listView.setOnMoreListener(this);


        LogUtil.e("EventMessage--------datas",String.valueOf(datas));

        // The adapter gets this same list instance, so later changes to datas appear once
        // notifyDataSetChanged is called.
        adapter = new EventMsgAdapter(this, datas);
        LogUtil.e("EventMessage--------adapter",String.valueOf(adapter));
        listView.setAdapter(adapter);

        //以下两行是没有数据时使用。
        if(datas.size() == 0){
            listView.setVisibility(View.GONE);
            noImgAndVideo.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    private void refresh(){
        isRefreshMode = true;
        showProgressDialog();
        // An id of 0 asks for the list from the beginning; loadMore passes a real item id instead.
        ChatManager.getInstace().getEventMg(0);
    }

    private void loadMore(){
        if(datas.size() > 0){
            isRefreshMode = false;
            try {
                // The last item's am_id is the paging cursor: a last id of "57" requests
                // getEventMg(57). A non-numeric id throws and falls back to a full refresh.
                int id = Integer.valueOf(datas.get(datas.size() - 1).getAm_id());
                ChatManager.getInstace().getEventMg(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh();
            }
        }else{
            // With nothing loaded there is no cursor, so paging becomes a refresh.
            refresh();
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
        if(isRefresh){
            refresh();
        }else {
            loadMore();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refresh();
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.geteventmsg");
        actions.add("com.longse.freeip.deleventmsg");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        // A missing result extra reads as -1 and goes to the failure branch.
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        LogUtil.e("EventMessage----action1----result",String.valueOf(result));
        if(result == 200){
            LogUtil.e("EventMessage----action2----action",String.valueOf(action));
            if("com.longse.freeip.geteventmsg".equals(action)){
                dismissProgressDialog();
                Bundle bundle = intent.getBundleExtra("responseDatakey");

                LogUtil.e("EventMessage----action3----b",String.valueOf(bundle));

                if(bundle != null){
                    List<EventMsg> data = (List<EventMsg>) bundle.getSerializable("responseDatakey");
                    if(data != null){

                        LogUtil.e("EventMessage----action4----isRefreshMode",String.valueOf(isRefreshMode));

                        if(isRefreshMode){
                            datas.clear();
                        }

                        LogUtil.e("EventMessage----action5----events",String.valueOf(data));


                        datas.addAll(data);

                        // The views are switched to the list only when there is something to show.
                        if(datas.size() != 0){
                            listView.setVisibility(View.VISIBLE);
                            noImgAndVideo.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        LogUtil.e("EventMessage----action5----datas",String.valueOf(datas));

                    }
                }
            }else{
                // The other registered action, a successful delete, empties the list and fetches
                // it again from id 0.
                datas.clear();
                adapter.notifyDataSetChanged();
                refresh();
            }
        }else{
            dismissProgressDialog();
            // Only a failed delete shows a toast; a failed list fetch just closes the progress
            // dialog.
            if("com.longse.freeip.deleventmsg".equals(action)){
                Toast.makeText(this, R.string.del_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
