/*
 * Shows the event messages for one device id, loaded a page at a time from ChatManager, and lets
 * the user choose messages and delete them. refresh asks for the first page with id 0, and
 * loadMore asks for the page after the am_id of the last loaded message. Replies arrive through
 * action, where isRefreshMode decides whether they replace datas or extend it before the adapter
 * gets the whole list. Edit mode shows the select-all and delete bar and sets noRefreshOrLoad, so
 * refresh and loadMore send nothing while it lasts.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.ChatManager;
import com.xc.hdscreen.ui.adapter.EventGroupAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按设备id分组后的消息推送
 */
public class EventGroupActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,EventGroupAdapter.ChooseStatusListener,View.OnClickListener{


    private TitleView titleView;
    private DynamicListView listView;
    /**
     * All loaded pages in order; the am_id of the last element is the cursor for the next page.
     */
    private List<EventMsg> datas = new ArrayList<>();
    private EventGroupAdapter adapter;
    /**
     * Read once in initView and used for every request, including the reload after onNewIntent.
     */
    private String device_id;
    private LinearLayout noImgAndVideo; //没有网络或者服务器端异常显示的界面
    /**
     * True when the pending reply should replace datas, false when it should be appended.
     */
    private boolean isRefreshMode = true;
    /**
     * A single worker thread that only hands the list update back to the UI thread; onDestroy
     * shuts it down.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private LinearLayout imageBottomLl;
    private TextView seleceAll,deleteBtn;
    private boolean isSelectAll = false; // 当前是否全选模式
    /**
     * Replaced by the adapter's chosen list on each delete click.
     */
    private List<EventMsg> chooseList = new ArrayList<>();
    /**
     * Set while edit mode is on, so that refresh and loadMore return without sending a request.
     */
    private boolean noRefreshOrLoad = false;

    public static void start(Context context, String device_id) {
        // Passes the id that initView requires; without it the screen closes.
        Intent intent = new Intent(context, EventGroupActivity.class);
        intent.putExtra("device_id", device_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_group);
        // Glide's in-memory cache is emptied before the views are set up.
        Glide.get(this).clearMemory();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // Without a device id no request can be made, so the screen closes before any view is
        // looked up.
        if (intent == null || !intent.hasExtra("device_id")) {
            finish();
            return;
        }

        device_id = intent.getStringExtra("device_id");
        LogUtil.e("EventGroup-------device_id-----",device_id);

        titleView = (TitleView) findViewById(R.id.event_group_title);
        listView = (DynamicListView) findViewById(R.id.event_group_list);
        noImgAndVideo = (LinearLayout) findViewById(R.id.no_img_and_video);
        imageBottomLl = (LinearLayout)findViewById(R.id.image_bottom_ll);
        seleceAll = (TextView)findViewById(R.id.selece_all);
        deleteBtn = (TextView) findViewById(R.id.delete_btn);

        titleView.setTitle(getString(R.string.event_msg_title));
        titleView.setRightImg(R.drawable.icon_edit_right_3x);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        seleceAll.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setDoMoreWhenBottom(false);
        listView.setOnMoreListener(this);

        adapter = new EventGroupAdapter(this);

        adapter.setChooseStatusListener(this);

        LogUtil.e("EventGroup-------adapter-----", String.valueOf(adapter));
        listView.setAdapter(adapter);
        // The first page is requested once the adapter is attached, so the reply in action has an
        // adapter to update.
        refresh(device_id);

    }


    /**
     * 编辑按钮点击事件的处理
     */
    private void edit() {
        // Only acts once the adapter exists. The right text set here is what later triggers cancel
        // through its click listener.
        if (adapter != null){
            adapter.setEditStatus(true);
            noRefreshOrLoad = true;
            imageBottomLl.setVisibility(View.VISIBLE);
            titleView.setTitleRightText(R.string.cancel);
        }
    }

    /**
     * 取消按钮点击事件的处理
     */
    private void cancel() {
        // Leaves edit mode, lifts the block on refreshing and puts the edit image back in the
        // title.
        if (adapter != null){
            adapter.setEditStatus(false);
            noRefreshOrLoad = false;
            imageBottomLl.setVisibility(View.GONE);
            titleView.setRightImg(R.drawable.icon_edit_right_3x);
        }
    }

    @Override
    public void chooseStatus(int currentCount, int allCount) {
        // Equal counts mean all rows are chosen, and this also holds when both counts are zero.
        if (currentCount == allCount) {
            seleceAll.setText(R.string.select_null);
            isSelectAll = true;
        } else {
            seleceAll.setText(R.string.select_all);
            isSelectAll = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selece_all: // 如果没选中则全选，选择选中的则清空所有选中的
                if (adapter == null) {
                    return;
                }
                // isSelectAll itself is set only in chooseStatus, not by this click.
                if (!isSelectAll) {
                    seleceAll.setText(R.string.select_null);
                    adapter.chooseAll();
                } else {
                    seleceAll.setText(R.string.select_all);
                    adapter.removeAllChoose();
                }
                break;
            case R.id.delete_btn: //删除
                chooseList = adapter.getChoose();
                LogUtil.e("selected======chooseList", String.valueOf(chooseList.size()));
                if (chooseList == null || chooseList.size() == 0) {
                    ToastUtils.ToastMessage(this,getString(R.string.select_message));
                    return;
                }
                showProgressDialog();
                List<Integer> sizer = new ArrayList<>();
                // Each chosen message's am_id is parsed to an Integer, and null entries and ids
                // that do not parse are skipped. For ids "12", "x" and "15" the request carries
                // [12, 15].
                for (EventMsg chooseEvent : chooseList){
                    if (chooseEvent != null){
                        try{
                            Integer amId = Integer.valueOf(chooseEvent.getAm_id());
                            sizer.add(amId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                LogUtil.e("selected======sizer", String.valueOf(sizer.size()));
                // The progress dialog stays open until the delete reply reaches action.
                ChatManager.getInstace().deleteMsg(sizer);
                break;
            default:
                break;
        }
    }

    private void refresh(String device_id) {
        // While editing, no request is sent and no dialog is shown.
        if (noRefreshOrLoad){
            return;
        }
        isRefreshMode = true;
        showProgressDialog();
        // Id 0 asks for the first page; loadMore passes the last loaded am_id instead.
        ChatManager.getInstace().getEventMgById(0,device_id);
    }

    private void loadMore(String device_id) {
        if (noRefreshOrLoad){
            return;
        }
        // With rows loaded, the next page is requested after the last am_id; for example, a last
        // am_id of "57" sends 57. An empty list or an id that does not parse falls back to a full
        // refresh.
        if (datas.size() > 0) {
            isRefreshMode = false;
            try {
                int lastId = Integer.valueOf(datas.get(datas.size() - 1).getAm_id());
                showProgressDialog();
                ChatManager.getInstace().getEventMgById(lastId,device_id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh(device_id);
            }
        } else {
            refresh(device_id);
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isDownRefresh){
        // A pull-down reloads from the first page, and any other call loads the next page; true is
        // returned either way.
        if (isDownRefresh) {
            refresh(device_id);
        } else {
            loadMore(device_id);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads with the stored device_id; the new intent's extras are not read.
        refresh(device_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.geteventmsgbyid");
        actions.add("com.longse.freeip.deleventmsg");
        actions.add("com.longse.freeip.deleventmsggroup");
        return actions;
    }

    @Override
    public void action(String action, Intent data, BroadcastReceiver receiver) {
        super.action(action, data, receiver);
        // A missing result extra reads as -1 and is handled as a failure.
        int resultKey = data.getIntExtra("com.longse.freeipresultKey", -1);
        LogUtil.e("EventMessage----action1----result", String.valueOf(resultKey));
        if (resultKey == 200){
            LogUtil.e("EventMessage----action2----action", String.valueOf(action));
            if ("com.longse.freeip.geteventmsgbyid".equals(action)) {
                dismissProgressDialog();
                Bundle b = data.getBundleExtra("responseDatakey");
                LogUtil.e("EventMessage----action3----b", String.valueOf(b));
                if (b != null) {
                    List<EventMsg> events = (List<EventMsg>) b.getSerializable("responseDatakey");
                    if (events != null) {
                        LogUtil.e("EventMessage----action4----isRefreshMode", String.valueOf(isRefreshMode));
                        // A refresh reply replaces the rows and a load-more reply is appended, so
                        // with 20 rows loaded a load-more reply of 10 leaves 30.
                        if (isRefreshMode) {
                            datas.clear();
                        }
                        LogUtil.e("EventMessage----action5----events",String.valueOf(events));
                        datas.addAll(events);
                        // The no-data view appears only when nothing is loaded at all, not when a
                        // load-more reply is empty.
                        if (datas.size()==0){
                            listView.setVisibility(View.GONE);
                            noImgAndVideo.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            noImgAndVideo.setVisibility(View.GONE);
                        }

                        // The worker thread posts straight back to the UI thread, so updateView
                        // and notifyDataSetChanged run there, after the visibility change above.
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null){
                                            updateView(datas);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }

                }

            }
            else if("com.longse.freeip.deleventmsggroup".equals(action)){
                // cancel runs before the reload, so the bar is hidden and noRefreshOrLoad is
                // cleared. The first page is then requested directly, not through refresh.
                dismissProgressDialog();
                cancel();
                isRefreshMode = true;
                showProgressDialog();
                ChatManager.getInstace().getEventMgById(0,device_id);
            }
            else{
                // Any other successful action in the list, such as a single delete, empties the
                // rows and calls refresh, which sends a request only when edit mode is off.
                datas.clear();
                adapter.notifyDataSetChanged();
                refresh(device_id);
            }
        } else {
            dismissProgressDialog();
            // The failure message depends on the action. A single delete shows a fixed error, a
            // group delete rejected with 401 shows the text its reply carries, and everything else
            // shows the network or server error.
            if ("com.longse.freeip.deleventmsg".equals(action)){
                Toast.makeText(EventGroupActivity.this, R.string.del_error, Toast.LENGTH_SHORT).show();
            }else if ("com.longse.freeip.deleventmsggroup".equals(action) && resultKey == 401){
                Bundle bundle = data.getBundleExtra("responseDatakey");
                String errorMsg = (String) bundle
                        .getSerializable("responseDatakey");
                LogUtil.e("action--delEventMsgGroup--",errorMsg);
                ToastUtils.ToastMessage(this,errorMsg);
            }else {
                ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
            }
        }
    }

    /**
     * 更新页面
     */
    private void updateView(List<EventMsg> datas){
        // An empty list is not passed on; in that case only notifyDataSetChanged runs.
        if (datas.size()!=0){
            adapter.setData(datas);
        }
    }
}
