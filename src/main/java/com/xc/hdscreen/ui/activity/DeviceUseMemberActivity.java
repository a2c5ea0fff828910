/*
 * Shows the users bound to one device in a grid, next to a QR code built from that device's id and
 * local credentials, and lets the user pick members to unbind. The device arrives as the
 * "equpInfo" serializable extra. Each onResume leaves selection mode, shows a progress dialog,
 * asks DeviceControllerManager for the bound-user list and redraws the QR code. Replies come back
 * as broadcasts named by getActions and handled in action, which fills myFriends, builds the
 * MemberGridAdapter and shows the small QR frame. Selection state lives in the static isCanChoose
 * flag and the adapter's static selectList, which the title buttons and the unbind button both
 * read and reset.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.ui.adapter.MemberGridAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.utils.qr.QRUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceUseMemberActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DeviceUseMemberActivity.class.getSimpleName();
    /**
     * 标题
     */
    private TitleView memberTitle;
    /**
     * 成员数据List
     */
    private List<MemberBean> myFriends, memberList;
    /**
     * 成员Adapter
     */
    private MemberGridAdapter adapter;
    /**
     * The column count is set from the screen width in initView, but the adapter is attached only
     * after a non-empty user list arrives.
     */
    private GridView memberGv;
    /**
     * 二维码显示控件
     */
    private ImageView qrToShow, qrBigShow;
    /**
     * Holds the last generated QR image, and the same bitmap is shown in both the large and the
     * small frame.
     */
    private Bitmap qrBitmap;
    /**
     * 是否可以选择的标志位 ，false:不可以多选，true：可以多选
     */
    public static boolean isCanChoose = false;
    /**
     * 传进来的设备信息
     */
    private EqupInfo equpInfo;
    /**
     * action() hides bigerQr and shows littleQr once a non-empty user list arrives.
     */
    private RelativeLayout littleQr, bigerQr;
    /**
     * 设备管理类
     */
    private DeviceControllerManager manager;
    /**
     * 解绑按钮
     */
    private TextView deleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_use_member);
        // initView also reads the intent extra, so equpInfo is already set before onResume first
        // runs.
        initView();
        //获取设备管理类对象
        manager = DeviceControllerManager.getInstance();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static, so resetting it here keeps multi-select mode from carrying over into
        // a resumed or new screen.
        isCanChoose = false;
        //如果获取不到设备信息对象，则return
        if (equpInfo == null) {
            return;
        }
        // A fresh list is made on each resume; action() refills it from the server reply, and both
        // title handlers check its size before changing selection mode.
        myFriends = new ArrayList<>();
        //显示加载进度条
        showProgressDialog();
        //获取设备使用人列表
        manager.getBindDeviceUserList(equpInfo.getEqupId());
        //设置二维码
        setQrCode();
    }

    /**
     * 初始化View
     *
     */
    private void initView() {
        //获取传进来的设备对象
        equpInfo = (EqupInfo) getIntent().getSerializableExtra("equpInfo");
        memberTitle = findViewById(R.id.member_title);
        //设置标题
        memberTitle.setTitle(R.string.device_member);
        //设置右控件为一个图片
        memberTitle.setRightImg(R.drawable.icon_edit_right_3x);
        //标题左键事件
        memberTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //设置标题右点击事件
        memberTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection mode starts only when there are members: earlier picks are cleared,
                // the flag is raised, the grid is redrawn, the right control turns into the cancel
                // text and the unbind button appears.
                if (myFriends.size() != 0) {
                    MemberGridAdapter.selectList.clear();
                    isCanChoose = true;
                    adapter.notifyDataSetChanged();
                    //设置标题为文字“取消”
                    memberTitle.setTitleRightText(R.string.cancel);
                    //显示按钮“解除绑定”
                    deleteBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        //设置标题右文字控件的点击事件
        memberTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling discards the picks, lowers the flag and restores the edit icon, and
                // hides the unbind button with GONE; with an empty list the tap does nothing.
                if (myFriends.size() != 0) {
                    MemberGridAdapter.selectList.clear();
                    isCanChoose = false;
                    adapter.notifyDataSetChanged();
                    memberTitle.setRightImg(R.drawable.icon_edit_right_3x);
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });

        //member列表
        memberGv = findViewById(R.id.member_gv);
        qrToShow = findViewById(R.id.qr_to_show);
        qrBigShow = findViewById(R.id.qr_big_show);
        //二维码小框（有人使用设备时显示）
        littleQr = findViewById(R.id.little_qr);
        //二维码大框（没人使用设备时显示）
        bigerQr = findViewById(R.id.biger_qr);
        //按屏幕宽度计算gridView列数
        int clumnWidth = (int) (DensityUtils
                .px2dp(DeviceUseMemberActivity.this, getResources().getDisplayMetrics().widthPixels) / 95f);

        // The count is the width in dp divided by 95 and truncated; e.g. if px2dp gives 360, 360 /
        // 95f = 3.79, so the grid gets 3 columns.
        memberGv.setNumColumns(clumnWidth);
        //解除绑定
        deleteBtn = findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
    }

    /**
     * 设置二维码
     */
    private void setQrCode() {


        // Posting to the view's message queue lets the layout pass run first, so getMeasuredWidth
        // has a size to use for the bitmap.
        qrBigShow.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //提取二维码的信息
                    String qrInfo = equpInfo.getEqupId() + ";" + equpInfo.getLocalUser() + ";" + equpInfo.getLocalPwd();
                    //开始生成二维码
                    qrBitmap = QRUtils.encodeAsBitmap(qrInfo, DensityUtils.dp2px(DeviceUseMemberActivity.this, qrBigShow.getMeasuredWidth()));
                    qrBigShow.setImageBitmap(qrBitmap);
                    qrToShow.setImageBitmap(qrBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 点击监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_btn://解除绑定按钮
                // The tap is ignored unless at least one member has been picked.
                if (MemberGridAdapter.selectList != null && MemberGridAdapter.selectList.size() > 0) {
                    //显示加载中
                    showProgressDialog();
                    //退出多选状态
                    isCanChoose = false;
                    adapter.notifyDataSetChanged();
                    // The picked entries are joined with '#' and no trailing separator; e.g. [a,
                    // b, c] becomes "a#b#c".
                    StringBuffer userIds = new StringBuffer();
                    for (int i = 0; i < MemberGridAdapter.selectList.size(); i++) {
                        if (i != MemberGridAdapter.selectList.size() - 1) {
                            userIds.append(MemberGridAdapter.selectList.get(i)).append("#");
                        } else {
                            userIds.append(MemberGridAdapter.selectList.get(i));
                        }
                    }
                    LogUtil.e("userIds.toString()userIds.toString()", userIds.toString());
                    //解除绑定
                    manager.bindSharedDevice(equpInfo.getEqupId(), userIds.toString());
                    // Picks are cleared only after the id string is built, so the next selection
                    // starts empty.
                    MemberGridAdapter.selectList.clear();
                    deleteBtn.setVisibility(View.INVISIBLE);
                }


                    break;
                default:
                    break;
            }

        }
        /**
         * 注册广播对象
         *
         * @return
         */
        @Override
        public List<String> getActions() {
            // These three action strings are the ones action() compares against.
            List<String> list = new ArrayList();
            list.add("com.longse.freeip.share");
            list.add("com.longse.freeip.getbinddeviceuserlistaction");
            list.add("com.longse.freeip.canclebinddevicebyuseraction");
            return list;
        }


        /**
         * 广播接受
         *
         * @param action
         * @param intent
         * @param receiver
         */
        @Override
        public void action(final String action, final Intent intent, final BroadcastReceiver receiver) {
            super.action(action, intent, receiver);
            LogUtil.e(TAG + "   action", action);
            //返回状态
            int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
            //失败
            if (result == 401) {
                // On 401 every action closes the progress dialog, and the list and cancel-bind
                // actions also toast the message found under "responseDatakey" inside the nested
                // bundle of the same key.
                if (action.equals("com.longse.freeip.share")) {
                    dismissProgressDialog();
                } else if (action.equals("com.longse.freeip.getbinddeviceuserlistaction")) {
                    dismissProgressDialog();
                    Bundle bundle = intent
                            .getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        Serializable serializable = bundle
                                .getSerializable("responseDatakey");
                        ToastUtils.ToastMessage(DeviceUseMemberActivity.this, String.valueOf(serializable));

                    }
                } else if (action.equals("com.longse.freeip.canclebinddevicebyuseraction")) {
                    dismissProgressDialog();
                    Bundle bundle = intent
                            .getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        Serializable serializable = bundle
                                .getSerializable("responseDatakey");
                        ToastUtils.ToastMessage(DeviceUseMemberActivity.this, String.valueOf(serializable));

                    }

                }
                //网络异常
            } else if (result == 601) {
                // This branch is handled the same way for all three actions.
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
                //成功
            } else if (result == 200) {
                // A successful share needs no UI change, and this path leaves the progress dialog
                // alone.
                if (action.equals("com.longse.freeip.share")) {
                } else if (action.equals("com.longse.freeip.getbinddeviceuserlistaction")) {
                    dismissProgressDialog();
                    Bundle bundle = intent
                            .getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        Serializable serializable = bundle
                                .getSerializable("responseDatakey");
                        // The payload is cast to a raw ArrayList of members.
                        memberList = (ArrayList) serializable;
                    }
                    // The list is cleared before copying, so each reply replaces the earlier
                    // members instead of appending to them.
                    myFriends.clear();
                    //查询到使用设备的使用人
                    if (memberList != null && memberList.size() != 0) {
                        for (int i = 0; i < memberList.size(); i++) {
                            myFriends.add(memberList.get(i));
                        }

                        //判断显示大框还是小框（true为小，false为大）
                        if (myFriends != null && myFriends.size() > 0) {
                            // With users present, the small QR frame is shown beside the grid and
                            // the large one is hidden.
                            bigerQr.setVisibility(View.INVISIBLE);
                            littleQr.setVisibility(View.VISIBLE);

                        } else {
                            bigerQr.setVisibility(View.VISIBLE);
                            littleQr.setVisibility(View.INVISIBLE);

                        }
                        // A new adapter is created on every non-empty reply and replaces the
                        // grid's earlier one, and the title and unbind handlers use this field.
                        adapter = new MemberGridAdapter(DeviceUseMemberActivity.this, myFriends);
                        memberGv.setAdapter(adapter);
                    } else {
                        // An empty reply creates no adapter; an existing one is refreshed after
                        // myFriends was cleared above, and both QR frames keep their current
                        // visibility.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }


                } else if (action.equals("com.longse.freeip.canclebinddevicebyuseraction")) {
                    //刷新使用人列表
                    manager.getBindDeviceUserList(equpInfo.getEqupId());

                }
            }
        }
    }
