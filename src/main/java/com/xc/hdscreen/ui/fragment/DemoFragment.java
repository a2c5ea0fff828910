/*
 * Shows a grid of demo devices fetched through TestDeviceControllerManager. onCreateView builds
 * the views, shows a progress dialog and sends the request; the reply comes back as a broadcast
 * whose action is listed by getActions and handled in action(). A 200 result carrying a bundle
 * replaces the list and the grid's adapter, while a 601 result shows an error toast; both stop the
 * pull-to-refresh spinner. Pulling to refresh empties the grid and sends the request again. The
 * title's left button opens MainActivity's menu only in portrait.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.TestDeviceControllerManager;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.adapter.DemoAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DemoFragment extends BaseFragment {
    private TitleView demoTitle;
    private GridView demoDevice;
    /**
     * Replaced by the list received in each successful result, and the adapter is rebuilt around
     * it.
     */
    private List<DemoInfo> demoInfos; //设备信息列表
    private DemoAdapter demoAdapter;    //设备适配器
    private TestDeviceControllerManager testDeviceControllerManager;
    private SwipeRefreshLayout swipeRefreshLayout;  //创建滑动布局

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demo_layout, null);
        testDeviceControllerManager = TestDeviceControllerManager.getInstance();
        initView(view);
        // The dialog stays up until a 200 result with a data bundle or a 601 result arrives by broadcast.
        showProgressDialog();
        loadDemo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only sends the request; the result arrives later through action().
     */
    private void loadDemo() {
        testDeviceControllerManager.actionGetDemoDeviceParams();
    }

    private void initView(View view) {
        demoTitle = (TitleView) view.findViewById(R.id.demo_title);
        demoDevice = (GridView) view.findViewById(R.id.demodevice);
        demoInfos = new ArrayList<>();
        demoTitle.setTitle(R.string.demo);
        demoTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        demoTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = DemoFragment.this.getActivity();
                // The menu opens only when hosted by MainActivity in portrait; in landscape a
                // toast asks for portrait instead.
                if (activity != null && activity instanceof MainActivity) {
                    if (DemoFragment.this.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(activity, R.string.switch_portrait, Toast.LENGTH_SHORT).show();
                    } else {
                        ((MainActivity) activity).openMenu();
                    }
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grid_swipe_refresh);
        // Spinner end offset of 24 dp converted to pixels, e.g. 48 px at a density of 2.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list and notifying the current adapter clears the grid while the
                // new request runs.
                demoInfos.clear();
                if (demoAdapter != null) {
                    demoAdapter.notifyDataSetChanged();
                }
                loadDemo();
            }
        });
    }

    @Override
    public List<String> getActions() {
        // Only this action is listed, and action() handles no other.
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.getdemodeviceparams");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver mReceiver) {
        super.action(action, intent, mReceiver);
        LogUtil.e("DemoActivity   action", action);
        LogUtil.e("DemoActivity", String.valueOf(intent.getIntExtra("com.longse.freeipresultKey", -1)));
        // A missing key yields -1, which falls to the default branch and does nothing.
        int resultKey = intent.getIntExtra("com.longse.freeipresultKey", -1);  //广播值
        switch (resultKey) {

            case 200:     // 服务器返回数据OK
                if (action.equals("com.longse.freeip.getdemodeviceparams")) {
                    Bundle demoBundle = intent.getBundleExtra("responseDatakey");
                    // With no bundle, the list and dialog are left as they are, but the refresh
                    // spinner still stops.
                    if (demoBundle != null) {
                        LogUtil.e("devicebundle0 groupList", String.valueOf(demoBundle.getSerializable("responseDatakey")));
                        demoInfos.clear();
                        // The serializable is cast unchecked to a DemoInfo list; a null falls back
                        // to an empty list so the adapter always gets one.
                        demoInfos = (List<DemoInfo>) demoBundle.getSerializable("responseDatakey");  //序列化class
                        if (demoInfos == null) {
                            demoInfos = new ArrayList<>();
                        }
                        // A new adapter is built around the new list each time instead of
                        // refreshing the old one.
                        demoAdapter = new DemoAdapter(getActivity(), demoInfos);
                        demoDevice.setAdapter(demoAdapter);
                        dismissProgressDialog();
                    }
                    swipeRefreshLayout.setRefreshing(false);    //结束刷新
                }
                break;

            case 601:
                // On 601 both the dialog and the spinner end and the intent_or_web message is
                // shown.
                if (action.equals("com.longse.freeip.getdemodeviceparams")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.intent_or_web));
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int i = newConfig.orientation;
        int orientation = newConfig.orientation;
    }
}
