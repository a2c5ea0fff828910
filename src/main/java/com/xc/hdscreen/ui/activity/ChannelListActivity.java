/*
 * Shows a device's channels and lets the user rename a channel and toggle each channel's motion
 * detection. It then hands the edited device node back to the caller. The node arrives as an
 * intent extra, and its channel list is copied into data and shown by ChannelListAdapter, whose
 * listener starts rename or detection requests. Replies come back as broadcasts handled in
 * action(), which updates data, the node and the adapter. For an online device the per-channel
 * detection flags are fetched on open and on pull-to-refresh. The node is set as the result when
 * the screen is left by the title's back button or the system back key.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.ChannelInfoEntity;
import com.xc.hdscreen.bean.DeviceNativeInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.DeviceNativeManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.adapter.ChannelListAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备的通道列表
 */

public class ChannelListActivity extends BaseActivity {

    /**
     * Key of the result extra; the bundle stored under it holds the node under "node".
     */
    public static final String RESULT_CHANNEL_KEY = "change_channel_name";

    private static final String TAG = "ChannelListActivity";

    private TitleView titleView;
    private ListView channelListView;
    private Node mNode;
    /**
     * Working copy of the node's channel list; the adapter shows it, and it is written back to the
     * node after a rename succeeds.
     */
    private ArrayList<ChannelInfoEntity> data = new ArrayList<>();

    private ChannelListAdapter adapter;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private DeviceNativeInfo deviceData;//设备性能
    private DeviceNativeManager deviceNativeManager;
    /**
     * Index i holds channel i+1. It stays null until a settings reply arrives, and while it is
     * null channelAlarm does nothing.
     */
    private List<Boolean> nvrDeOnList;//nvr各通道的移动侦测开关集合
    /**
     * Channel number of the last toggle request, used to find the entity to update when the set
     * reply arrives.
     */
    private int setChannel;//设置移动侦测的通道
    private ChannelInfoEntity editChannel;//修改的通道
    /**
     * Name sent in the last rename request, applied to data when that request's 200 reply arrives.
     */
    private String editChannelName;

    /**
     * Does nothing if either argument is null; the node travels as the "data" extra that initData
     * reads.
     */
    public static void startChannelListActivity(Activity startActivity, Node mNode, int requestCode) {
        if (startActivity == null) return;
        if (mNode == null) return;
        Intent intent = new Intent(startActivity, ChannelListActivity.class);
        intent.putExtra("data", mNode);
        startActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        context = this;
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.channel_list);
        titleView.setTitleRightText(R.string.cancel);
        titleView.setRightTextVisibility(View.GONE);
        titleView.setRightImg(R.drawable.icon_edit_right_3x);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finishing, so the caller gets the node on this exit
                // path as well as on the system back key.
                changeChannelData();
                finish();
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters rename mode: the right text, set to the cancel string, replaces the edit
                // icon.
                titleView.setRightTextVisibility(View.VISIBLE);
                titleView.setRightImgVisibility(View.GONE);
                if (adapter != null) {
                    adapter.changeChannelName(true);
                    adapter.changeChannelNameSuccess(true);
                }
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves rename mode and brings the edit icon back.
                titleView.setRightTextVisibility(View.GONE);
                titleView.setRightImgVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.changeChannelName(false);
                }
            }
        });
        channelListView = (ListView) findViewById(R.id.channel_listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.channel_swipe_refresh);
        // initData must run first because initRefresh reads mNode straight away.
        initData();
        initRefresh();

    }

    private void initRefresh() {
        // Moves the spinner's end position down by 24 dp, converted to pixels for the current
        // display.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a device whose online flag is "1" is queried; otherwise the spinner is
                // stopped at once, since no request is sent that could stop it later.
                if ("1".equals(mNode.getDeviceInfo().getIfOnLine())) {
                    refreshLayout.setRefreshing(true);
                    requestDeviceInfo();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        //获取设置信息 设备性能，
        if ("1".equals(mNode.getDeviceInfo().getIfOnLine())) {
            requestDeviceInfo();
        }

    }

    private void initData() {
        deviceNativeManager = DeviceNativeManager.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("data")) {
                // The node comes only from the "data" extra; a null channel list leaves data
                // empty.
                mNode = (Node) intent.getSerializableExtra("data");
                List<ChannelInfoEntity> infoEntitys = mNode.getDeviceInfo().getInfoEntitys();
                if (infoEntitys != null) {
                    data.clear();
                    data.addAll(infoEntitys);
                }
            }
        }
        adapter = new ChannelListAdapter(this, data);
        channelListView.setAdapter(adapter);
        initAdapterListener();

    }

    private void initAdapterListener() {
        if (adapter != null) {
            adapter.initChannelOK(new ChannelListAdapter.ChannelNameOKListener() {
                @Override
                public void setChannelName(ChannelInfoEntity entity, String name) {//修改通道名称，返回通道名
                    editChannel = entity;//用来在修改成功后，重新设置通道名（后才调刷新）
                    editChannelName = name;
                    // An empty name only shows a toast. A name equal to the current one is marked
                    // done without a request. Any other name is sent, and it is applied to data
                    // only when the 200 reply arrives.
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals(entity.getChannel_name())) {
                            adapter.changeChannelNameSuccess(true);
                        } else {
                            showProgressDialog();
                            DeviceControllerManager.getInstance().changeChannelName(entity.getDevice_id(), String.valueOf(entity.getChannel()), name);
                        }
                    } else {
                        ToastUtils.ToastMessage(context, getString(R.string.input_empty));
                    }
                }

                @Override
                public void channelAlarm(boolean isChecked, int channel) {//设置移动侦测
                    if (nvrDeOnList == null) {
                        return;
                    }
                    setChannel = channel;
                    // Only index channel - 1 changes, so channel 3 sets entry 2; a channel beyond
                    // the list changes nothing, yet the whole list is still sent.
                    for (int i = 0; i < nvrDeOnList.size(); i++) {
                        if (i == (channel - 1)) {
                            nvrDeOnList.set(i, isChecked);
                        }
                    }
                    Map<String, Object> motDetOn = new HashMap<>();
                    // The full per-channel list goes out under "motDetOn", not just the toggled
                    // entry.
                    motDetOn.put("motDetOn", nvrDeOnList);
                    LogUtil.e(TAG, "motDetOn==" + motDetOn);
                    showProgressDialog();
                    deviceNativeManager.setDeviceSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), motDetOn, 2);
                }
            });
        }
    }

    //请求设备性能数据
    private void requestDeviceInfo() {
        // The reply (getnadevpa, or getsessionsuccess first) stops the refresh spinner in action().
        deviceNativeManager.getDeviceSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd());
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.changeChannelNameaction");
        actions.add("com.longse.freeip.getnadevpa");
        actions.add("com.longse.freeip.setnadevpa");
        actions.add("com.longse.freeip.getsessionsuccess");
        return actions;
    }


    @Override
    public void action(String intentAction, Intent intent, BroadcastReceiver receiver) {
        super.action(intentAction, intent, receiver);
        // The progress dialog is closed for every broadcast, before the result code is looked at.
        dismissProgressDialog();
        int resultcode = intent.getIntExtra("com.longse.freeipresultKey", -1);
        int queryType = intent.getIntExtra(intentAction, -1);
        switch (resultcode) {
            case 200:
                if ("com.longse.freeip.changeChannelNameaction".equals(intentAction)) {//修改通道名成功后
                    for (ChannelInfoEntity datum : data) {
                        // Matches on channel number; editChannel must have been set by a rename
                        // request before this reply arrives.
                        if (datum.getChannel() == editChannel.getChannel()) {
                            datum.setChannel_name(editChannelName);
                            break;
                        }
                    }
                    adapter.changeChannelNameSuccess(true);
                    // The node gets the updated list, so changeChannelData returns the new name to
                    // the caller.
                    mNode.getDeviceInfo().setInfoEntitys(data);

                    // After a rename the group device list is requested again.
                    GroupManager.getInstance().getGroupDevice(0, 0, 1);

                } else if (intentAction.equals("com.longse.freeip.getnadevpa")) {//获取移动侦测项
                    dismissProgressDialog();
                    refreshLayout.setRefreshing(false);
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        String deviceinfo = bundle.getString("responseDatakey");
                        if (deviceinfo == null) {
                            return;
                        }
                        deviceData = DeviceNativeInfo.parse(deviceinfo);
                        if (deviceData == null) return;
                        nvrDeOnList = deviceData.getMotNVRDetOn();
                        // A list with one entry is handled like no list: channel flags stay as
                        // they were, and the adapter is not told the fetch succeeded.
                        if (nvrDeOnList == null || nvrDeOnList.size() == 1) {
                            return;
                        }
                        for (int i = 0; i < nvrDeOnList.size(); i++) {
                            for (ChannelInfoEntity datum : data) {
                                // Channels are 1-based and list entries 0-based, so entry 0 goes
                                // to channel 1 and entry 1 to channel 2.
                                if ((datum.getChannel() - 1) == i) {
                                    datum.setAlarm_open(nvrDeOnList.get(i));
                                }
                            }
                        }
                        adapter.getDeviceInfoSuccess(true);
                    }
                } else if (intentAction.equals("com.longse.freeip.getsessionsuccess")) {//session建立成功后，获取设备性能
                    // Once a session is up the settings are requested again; their reply then
                    // lands in the getnadevpa branch.
                    requestDeviceInfo();
                } else if (intentAction.equals("com.longse.freeip.setnadevpa")) {
                    LogUtil.e("设置设备成功");
                    dismissProgressDialog();
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        String res = bundle.getString("responseDatakey");
                        if (res == null) return;
                        //设置设备信息成功
                        for (ChannelInfoEntity datum : data) {
                            if (datum.getChannel() == (setChannel)) {
                                // On success the matching channel's stored flag is flipped to its
                                // other state, then the list is redrawn.
                                datum.setAlarm_open(!datum.getAlarm_open());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 404://出错弹框
                dismissProgressDialog();
                // Error codes also stop the pull-to-refresh spinner; otherwise only a getnadevpa
                // reply with 200 stops it.
                refreshLayout.setRefreshing(false);
                // Only a failed settings write gets the operation-failed text; every other action
                // shows the system error.
                if ("com.longse.freeip.setnadevpa".equals(intentAction)) {
                    ToastUtils.ToastMessage(this, getString(R.string.operateFaile));
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.system_error));
                }
                break;
            case 601:
                dismissProgressDialog();
                refreshLayout.setRefreshing(false);
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
        }
    }

    //把修改后的设备节点作为结果传回
    private void changeChannelData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The node carries the channel list as updated by successful renames.
        bundle.putSerializable("node", mNode);
        intent.putExtra(RESULT_CHANNEL_KEY, bundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity, so the result goes back
        // with it.
        changeChannelData();
        super.onBackPressed();
    }
}
