/*
 * Lists the cloud videos of one device, whose id comes in the "deviceId" extra, in a
 * DynamicListView with pull-to-refresh and load-more. refresh() requests from start id "0",
 * loadMore() requests from the last item's vl_id, and the calendar button asks for videos at a
 * chosen time. Each request shows the progress dialog, and its reply arrives through action()
 * under one of the two names from getActions. The isRefreshMode flag, set before each list
 * request, decides whether a list reply replaces or extends the single datas list that the adapter
 * displays. A non-empty date reply always replaces that list.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.ui.adapter.CloudVideoAdapter;
import com.xc.hdscreen.ui.dialog.DownLoadPopupWindow;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.wheel.DateChooseWheelViewDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudVideoActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {

    private CloudVideoAdapter adapter; //适配器
    private static final String TAG = "CloudVideoActivity";
    private TitleView cloudVideoTitle; //标题
    private DynamicListView cloudVideoLv; //视频列表
    private TextView canVideoFresh; //可点刷新
    private RelativeLayout noCloudVideo; //无视频
    private String devicId; //设备id
    private Context context;//上下文
    private DownLoadPopupWindow downLoadPopupWindow; //下载弹窗
    /**
     * Read when a list reply arrives, so it must be set before the matching request. Date queries
     * leave it unchanged.
     */
    private boolean isRefreshMode = true; // 是否是刷新模式；反之加载更多 默认是刷新模式
    /**
     * One list instance for the screen's lifetime. Replies clear and refill it and then notify the
     * adapter; the field is never reassigned.
     */
    private List<CloudVideoBean> datas = new ArrayList<>(); // 数据集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        this.context = this;

        initView(); //初始化视图
        // initView finishes the screen when no device id was passed. Returning here leaves the
        // listeners unset and sends no request.
        if (devicId == null) {
            return;
        }
        initClick(); //初始化点击
        initRefresh(); //初始化下拉刷新
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when the screen comes back. The adapter stays null until the first
        // non-empty list reply.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //初始化视图
    private void initView() {
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.hasExtra("deviceId")) {
            devicId = (String) mIntent.getSerializableExtra("deviceId");//获取设备id
        }
        if (devicId == null) {//设备id为null,结束当前界面
            finish();
            return;
        }

        cloudVideoTitle = (TitleView) findViewById(R.id.cloud_video_title); //标题
        cloudVideoTitle.setRightImg(R.drawable.icon_date3x); //右边按钮（日历）
        cloudVideoTitle.setTitle(R.string.cloud_picture); //标题文字
        cloudVideoTitle.setLeftButtonOnClickListener(new View.OnClickListener() { //返回上个界面（左上角按钮）
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cloudVideoLv = (DynamicListView) findViewById(R.id.cloud_video_lv); //视频列表
        canVideoFresh = (TextView) findViewById(R.id.can_video_fresh); //可刷新（点击刷新）
        noCloudVideo = (RelativeLayout) findViewById(R.id.no_cloud_video); //无视频
    }

    //初始化下拉刷新
    private void initRefresh() {
        // The activity acts as both the refresh listener and the more listener; both routes end in
        // onRefreshOrMore.
        cloudVideoLv.setOnRefreshListener(this);
        cloudVideoLv.setDoMoreWhenBottom(false);
        cloudVideoLv.setOnMoreListener(this);
        // Loads the first page as soon as the screen opens.
        refresh();
    }

    //初始化点击事件
    private void initClick() {
        cloudVideoTitle.setRightOnClickListener(new View.OnClickListener() { //右边按钮（日历按钮）
            @Override
            public void onClick(View v) {
                DateChooseWheelViewDialog dateChooseDialog = new DateChooseWheelViewDialog(context, new DateChooseWheelViewDialog.DateChooseInterface() { //日期选择对话框
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        LogUtil.e(TAG + "==time", time); //查看时间
                        LogUtil.e(TAG + "==time", dataOne(time));
                        // Becomes a ten-digit seconds string, or null when the text cannot be
                        // parsed; either value is passed on unchanged.
                        time = dataOne(time); //时间
                        showProgressDialog();
                        DeviceCateManager.getInstance().actionGetDevcieCloudByTime(devicId, time); //查询云(通过时间获取云视频)
                    }
                });
                dateChooseDialog.setDateDialogTitle(getString(R.string.search_time)); //设置时间对话框标题（查询时间）
                dateChooseDialog.showDateChooseDialog(); //展示日期对话框
            }
        });

        //可刷新点击事件
        canVideoFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
                // The no-video layout is hidden right after the request is sent. A failed or empty
                // reply can show it again.
                noCloudVideo.setVisibility(View.GONE);//先点击刷新，如果获取失败，则进行依次相应的显示
            }
        });
    }

    //刷新
    private void refresh() {
        isRefreshMode = true; // 刷新
        showProgressDialog();
        DeviceCateManager.getInstance().actionGetCloudVideoList(devicId, "0"); //设备id和起始视频id
    }

    //更多
    private void loadMore() {
        // With no rows there is no last id to page from, so the request falls back to a full
        // refresh.
        if (datas.size() > 0) {
            // Set before the request so that the reply is appended instead of replacing the list.
            isRefreshMode = false;
            try {
                // The last row's vl_id is sent as the start id of the next request.
                String videoId = datas.get(datas.size() - 1).getVl_id(); //获取最后一条视频id
                showProgressDialog();
                DeviceCateManager.getInstance().actionGetCloudVideoList(devicId, videoId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh();
            }

        } else {
            refresh();
        }
    }

    @Override
    public boolean onRefreshOrMore(final DynamicListView view, final boolean isRefresh) {
        if (isRefresh) {
            refresh();
        } else {
            loadMore();
        }
        return true;
    }

    /**
     * 将时间转换为时间戳;
     *
     * @param s;
     * @return;
     */
    private String dataOne(String s) {
        String res;
        // Parses text of the form year-month-day-hour-minute, with parts joined by dashes, in the
        // device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        Date date;
        try {
            date = simpleDateFormat.parse(s);
            long ts = date.getTime();
            res = String.valueOf(ts);
            // Keeps the first ten digits of the millisecond count. For example, a 13-digit
            // millisecond value keeps its first ten digits, which is the whole number of seconds.
            res = res.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        // While the adapter's download popup is showing, back cancels that download through the
        // adapter instead of leaving the screen.
        if (adapter != null && adapter.mDownLoadPopupWindow != null && adapter.mDownLoadPopupWindow.isShowing()) {
            adapter.deleteVideoFile();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.getCloudVideoList"); //获取云视频列表广播
        actions.add("com.longse.freeip.actionGetDevcieCloudByTime"); //通过时间获取云视频广播
        return actions;
    }

    @Override
    public void action(String actionName, Intent intent, BroadcastReceiver receiver) {
        super.action(actionName, intent, receiver);
        // Is -1 when no result code is carried, which takes the failure branch.
        int resultCode = intent.getIntExtra("com.longse.freeipresultKey", -1);
        LogUtil.e(TAG, String.valueOf(resultCode));
        switch (resultCode) {
            case 200:
                //获取云视频列表
                if ("com.longse.freeip.getCloudVideoList".equals(actionName)) {
                    dismissProgressDialog();
                    Bundle datas = intent.getBundleExtra("responseDatakey");
                    LogUtil.e(TAG, "datas" + datas);
                    if (datas != null) {
                        List<CloudVideoBean> moredatas = (List<CloudVideoBean>) datas.getSerializable("responseDatakey");
                        LogUtil.e(TAG, "moredatas" + moredatas);
                        // A reply whose text form is three characters or fewer counts as no new
                        // data. It still goes through the merge below.
                        if (moredatas.toString().length() <= 3) {
                            ToastUtils.ToastMessage(CloudVideoActivity.this, getString(R.string.no_more_data));
                        }

                        if (this.datas != null) {
                            LogUtil.e(TAG, String.valueOf(isRefreshMode));
                            // Refresh replaces the rows; load-more appends to them.
                            if (isRefreshMode) { // 刷新
                                this.datas.clear();
                            }
                            this.datas.addAll(moredatas);
                            // The empty state is judged on the merged list, so a load-more that
                            // returns nothing keeps the existing rows on screen.
                            if (this.datas.toString().length() <= 3) {
                                canVideoFresh.setText(getString(R.string.none_video_file));
                                noCloudVideo.setVisibility(View.VISIBLE);
                                // The retry text is disabled when the device has no videos at all.
                                canVideoFresh.setEnabled(false);
                            } else {
                                noCloudVideo.setVisibility(View.GONE);
                                canVideoFresh.setEnabled(true);
                                // The adapter is created once from datas and is only notified
                                // after that.
                                if (adapter == null) {
                                    LogUtil.e(TAG, "adapter==datas" + this.datas);
                                    adapter = new CloudVideoAdapter(CloudVideoActivity.this, this.datas, cloudVideoTitle);
                                    cloudVideoLv.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } else if ("com.longse.freeip.actionGetDevcieCloudByTime".equals(actionName)) { //通过时间获取云视频广播
                    dismissProgressDialog();
                    Bundle datas = intent.getBundleExtra("responseDatakey");
                    LogUtil.e(TAG, "actionGetDevcieCloudByTimedatas" + datas);
                    if (datas != null) {
                        List<CloudVideoBean> moredatas = (List<CloudVideoBean>) datas.getSerializable("responseDatakey");
                        LogUtil.e(TAG, "actionGetDevcieCloudByTimemoredatas" + moredatas);
                        // An empty date result only shows a toast, and the current rows stay as
                        // they are.
                        if (moredatas.toString().length() <= 3) {
                            ToastUtils.ToastMessage(CloudVideoActivity.this, getString(R.string.no_record));
                        } else {
                            if (this.datas != null) {
                                this.datas.clear();
                                this.datas.addAll(moredatas);
                                if (this.adapter == null) {
                                    this.adapter = new CloudVideoAdapter(CloudVideoActivity.this, this.datas, cloudVideoTitle);
                                    cloudVideoLv.setAdapter(this.adapter);
                                } else {
                                    this.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                break;

            default:  //请求失败
                if ("com.longse.freeip.getCloudVideoList".equals(actionName)) {
                    dismissProgressDialog();
                    // The toast appears only when the list is null or holds three items or fewer.
                    // With more rows the failure passes without a message.
                    if (this.datas == null || this.datas.size() <= 3) {
                        Toast.makeText(this, R.string.system_error, Toast.LENGTH_SHORT).show();
                    }
                } else if ("com.longse.freeip.actionGetDevcieCloudByTime".equals(actionName)) {
                    dismissProgressDialog();
                    // A failed date query always shows the error toast.
                    Toast.makeText(this, R.string.system_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
