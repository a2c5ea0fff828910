/*
 * Shows the user's cloud devices in a pull-to-refresh list. onCreate builds the views, turns on
 * the refresh spinner and asks DeviceCateManager for the device list, and the reply comes back
 * through action() under the action name that getActions returns. A successful reply that holds
 * devices fills the list through a new CloudDeviceAdapter. An empty reply or a failure hides the
 * list and shows the no-device layout, whose text button becomes clickable for a retry only after
 * a failure.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.ui.adapter.CloudDeviceAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CloudDeviceActivity";
    private TitleView cloudDeviceTitle; //标题
    private ListView cloudDeviceLv; //设备列表
    /**
     * Replaced by the list taken from each successful reply, and cleared on pull-to-refresh.
     */
    private List<CloudDevcieBean> cloudDevcieIns; //所有设备
    private CloudDeviceAdapter cloudDeviceAdapter; //适配器
    /**
     * Retry text inside noCloudDevice; it is enabled only by the failure branches of action().
     */
    private TextView canFresh; //刷新
    private RelativeLayout noCloudDevice; //无设备相关布局
    private SwipeRefreshLayout refreshLayout; //设备刷新布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device);
        initView(); //初始化视图
        // Must run after initView because it uses refreshLayout. It also turns the spinner on
        // before the first request is sent.
        initRefresh(); //初始化刷新视图
        loadCloudDevice(); //获取所有设备
    }

    //初始化视图
    private void initView() {
        cloudDeviceTitle = (TitleView) findViewById(R.id.cloud_device_title); //标题
        cloudDeviceTitle.setTitle(R.string.cloud_device); //标题文字（云设备）
        cloudDeviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() { //标题栏左边按钮（返回）点击事件
            @Override
            public void onClick(View view) {
                finish(); //结束当前界面
            }
        });

        cloudDeviceLv = (ListView) findViewById(R.id.cloud_device_lv); //设备列表视图
        canFresh = (TextView) findViewById(R.id.can_fresh); //可刷新
        noCloudDevice = (RelativeLayout) findViewById(R.id.no_cloud_device); //无设备相关布局（可刷新的父布局）
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_swipe_refresh); //设备相关的刷新布局

        canFresh.setOnClickListener(this); //可刷新点击
        canFresh.setEnabled(false);//开始不能点击刷新，没数据的情况不能刷新
    }

    //获取所有云设备
    private void loadCloudDevice() {
        DeviceCateManager.getInstance().actionGetAllCloudDeviceList();
    }

    //初始化刷新视图
    private void initRefresh() {
        // Sets the spinner's end position to 24dp from the top, converted to pixels for the
        // current screen density.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //清空所有的数据
                if (cloudDevcieIns != null) {
                    cloudDevcieIns.clear();
                }
                if (cloudDeviceAdapter != null) {
                    cloudDeviceAdapter.notifyDataSetChanged();
                }
                //获取所有设备
                loadCloudDevice();
            }
        });

        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.can_fresh: //可刷新，重新获取所有设备
                // The failure paths hide refreshLayout, so it is shown again before the spinner
                // starts.
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                loadCloudDevice();
                break;
        }
    }

    @Override
    public List<String> getActions() {
        List<String> lists = new ArrayList<>();
        lists.add("com.longse.freeip.getCloudDeviceList"); //动作广播名称（获取云设备列表）
        return lists;
    }

    @Override
    public void action(String actionName, Intent intent, BroadcastReceiver receiver) {
        super.action(actionName, intent, receiver);
        LogUtil.e(TAG, actionName);
        LogUtil.e(TAG, String.valueOf(intent.getIntExtra("com.longse.freeipresultKey", -1)));
        // Reads -1 when the reply carries no result code, which falls to the default branch.
        switch (intent.getIntExtra("com.longse.freeipresultKey", -1)) { //结果码
            case 200: { //成功
                if (actionName.equals("com.longse.freeip.getCloudDeviceList")) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey"); //获取bundle数据
                    if (bundle != null) {
                        LogUtil.e(TAG, "List<CloudDevcieBean>)==" + bundle.getSerializable("responseDatakey"));
                        // The old list is emptied before the field is pointed at the newly
                        // deserialized list.
                        if (cloudDevcieIns != null) {
                            cloudDevcieIns.clear(); //清空云设备列表
                        }
                        cloudDevcieIns = (List<CloudDevcieBean>) bundle.getSerializable("responseDatakey");
                        LogUtil.e(TAG, "List<CloudDevcieBean>)==" + bundle.getSerializable("responseDatakey"));

                        // Devices are shown only when the list's text form is longer than three
                        // characters. A null list, or a shorter text such as the one an empty list
                        // gives, goes to the no-device branch instead.
                        if (cloudDevcieIns != null && cloudDevcieIns.toString().length() > 3) {
                            refreshLayout.setVisibility(View.VISIBLE); //刷新布局 可见
                            noCloudDevice.setVisibility(View.GONE); //无设备相关布局 不可见
                            // A new adapter is built on every successful reply rather than
                            // notifying the old one.
                            cloudDeviceAdapter = new CloudDeviceAdapter(this, cloudDevcieIns); //适配器
                            cloudDeviceLv.setAdapter(cloudDeviceAdapter); //适配器插入到设备列表中
                        } else {
                            refreshLayout.setVisibility(View.GONE); //刷新布局 不可见
                            noCloudDevice.setVisibility(View.VISIBLE); //无设备相关布局 可见
                            canFresh.setText(R.string.none_device_open_cloud); //可刷新，点击重新刷新文字改为（无设备点击云设备开通）
                            canFresh.setEnabled(false);//如果服务器返回的是null[],不刷新
                        }
                    }
                    // Stops the spinner even when the reply bundle is missing.
                    refreshLayout.setRefreshing(false);
                }
                break;
            }

            // Same handling as the default branch, but only for the device-list action.
            case 501:
                if (actionName.equals("com.longse.freeip.getCloudDeviceList")) {
                    ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
                    refreshLayout.setVisibility(View.GONE);
                    noCloudDevice.setVisibility(View.VISIBLE);
                    canFresh.setText(R.string.get_device_failure_can_refresh); // 获取设备失败，点击重新刷新
                    canFresh.setEnabled(true);
                    refreshLayout.setRefreshing(false);
                }
                break;

            // Any other code, including the missing-code value -1, shows the retry layout whatever
            // the action name is.
            default:
                ToastUtils.ToastMessage(this, getString(R.string.intent_or_web)); //网络连接失败
                refreshLayout.setVisibility(View.GONE); //刷新布局 不可见
                noCloudDevice.setVisibility(View.VISIBLE); //无设备相关布局 可见
                canFresh.setText(R.string.get_device_failure_can_refresh); // 获取设备失败，点击重新刷新
                canFresh.setEnabled(true);
                refreshLayout.setRefreshing(false);
                break;
        }
    }
}
