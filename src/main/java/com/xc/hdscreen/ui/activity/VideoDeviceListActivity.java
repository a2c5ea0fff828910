/*
 * Lists the stored RTSP devices in an expandable list, lets the user pick some, and returns the
 * picks to the screen that started it. onCreate builds the views and the DAO once. onResume
 * rebuilds the list from the DAO each time, so devices added on the add screen show up when the
 * user returns. The list listeners pass group and child taps, expansion and long presses to the
 * adapter, which holds the selection. The play button turns the adapter's chosen devices into
 * connection objects, returns them under "direct_data" with RESULT_OK and finishes.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.adapter.VideoDeviceExListAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接添加设备列表页面
 */

public class VideoDeviceListActivity extends BaseActivity implements View.OnClickListener {

    private List<DeviceNode> datas = new ArrayList<>();
    /**
     * Replaced by a fresh DAO read on every initData, not appended to.
     */
    private List<RtspDeviceInfo> deviceList1;
    private ExpandableListView listview;
    private FrameLayout playDirectDevice;

    private DAO dao;
    private Context context;
    /**
     * Static, so every instance shares it; it is overwritten from the "playingsD" intent extra in
     * initView and is null when that extra is absent, and it is handed to each new adapter.
     */
    public static ArrayList<String> playingsD;
    /**
     * -1 means no group has been opened yet; otherwise it holds the open group so the expand
     * listener can collapse it and keep one group open at a time.
     */
    private int expanTAG = -1;//当前打开的分组

    private VideoDeviceExListAdapter adapter;
    private RelativeLayout activityVideoDeviceList;
    private TitleView directDeviceTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_device_list);
        context = this;
        dao = new DAO(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, means the list also picks up changes made on screens
        // opened from this one.
        initData();
    }

    private void initView() {
        playingsD = getIntent().getStringArrayListExtra("playingsD");
        if (playingsD != null) {
            LogUtil.e("playingSd==", playingsD.toString());
        }
        directDeviceTitle = (TitleView) findViewById(R.id.direct_device_title);
        directDeviceTitle.setTitle(R.string.direct);
        directDeviceTitle.setRightImg(R.drawable.icon_add_dev_3x);
        directDeviceTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the direct-add screen; when it closes, onResume rebuilds the list so a new
                // device appears.
                Action.startDirectAddDeviceActivity(context, 1, null);
            }
        });
        directDeviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playDirectDevice = (FrameLayout) findViewById(R.id.play_direct_device);
        listview = (ExpandableListView) findViewById(R.id.device_list);
        activityVideoDeviceList = (RelativeLayout) findViewById(R.id.activity_video_device_list);
        // Removes the default expand arrow from group rows.
        listview.setGroupIndicator(null);
        playDirectDevice.setOnClickListener(this);


    }

    /**
     * Rebuilds the adapter and all list listeners from the current DAO contents; it runs on every
     * resume.
     */
    public void initData() {
        deviceList1 = new ArrayList<RtspDeviceInfo>();
        deviceList1 = dao.getRtspDevices();
        LogUtil.e("deviceList.toString", deviceList1.toString());
        // With no stored devices the list is emptied and the play button shows the no-device toast.
        if (deviceList1.size() != 0) {
            deviceList1 = dao.getRtspDevices();
            // A new adapter on each resume means any earlier selection, expansion or long-press
            // state is dropped.
            adapter = new VideoDeviceExListAdapter(this, deviceList1, playingsD);
            listview.setAdapter(adapter);
            listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    // Example: group 0 is open (expanTAG 0) and the user expands group 2, so group
                    // 0 is collapsed and expanTAG becomes 2; the first expansion, from -1, only
                    // records the index.
                    if (expanTAG == -1 || expanTAG == i) {
                        expanTAG = i;
                    } else {
                        listview.collapseGroup(expanTAG);
                        expanTAG = i;
                    }
                    adapter.setExpanPosition(i);
                }
            });

            listview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int i) {
                    // The adapter gets the group index on collapse just as it does on expand, so
                    // it must tell the two cases apart itself.
                    adapter.setExpanPosition(i);
                }
            });

            listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    // A group tap clears the long-press marker and selects the group with child
                    // -1; returning false lets the list still expand or collapse the group.
                    adapter.setLongPassPos(-1);
                    adapter.setChooseItem(i, -1);
                    return false;
                }
            });

            listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    adapter.setLongPassPos(-1);
                    adapter.setChooseItem(i, i1);
                    // Returning true marks the child tap as handled by this listener.
                    return true;
                }
            });

            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i is the flat position in the visible list; the adapter wants the group index.
                    adapter.setLongPassPos(ExpandableListView.getPackedPositionGroup(listview.getExpandableListPosition(i)));
                    return true;
                }
            });

        } else {
            // A null adapter clears rows left from an earlier resume, so a device deleted
            // elsewhere disappears.
            adapter = null;
            listview.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_direct_device:
                LogUtil.e("dirvicedirvice");
                // The adapter is null when there are no stored devices, and its chosen list may be
                // null, so both are checked before building the result.
                if (adapter != null && adapter.getChooseDeviceList() != null) {
                    List<RtspDeviceInfo> chooseDeviceList = adapter.getChooseDeviceList();

                    // Sent through putExtra's Serializable overload, so each element from
                    // toConnetcinfo must be serializable to reach the caller.
                    ArrayList devices = new ArrayList<>();
                    for (RtspDeviceInfo ciInfo : chooseDeviceList) {
                        devices.add(ciInfo.toConnetcinfo());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("direct_data", devices);
                    this.setResult(Activity.RESULT_OK, intent);
                    this.finish();
                } else {
                    ToastUtils.showToast(this, getString(R.string.no_device), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Gives other code the DAO instance created in onCreate.
     */
    public DAO getDao() {
        return dao;
    }


}
