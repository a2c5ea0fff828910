/*
 * Renders a tree of groups (type 0), devices (type 1) and channels (type 2) from the parent
 * adapter's mVisibleNodes, and in CHOOSE_DEVICE_MODE tracks which nodes the user has picked.
 * Selection state is kept in three lists: chooseList holds picked node ids, result holds the
 * matching ChooseItem objects handed out by getChooseList, and groupChooseList holds the group and
 * device nodes drawn as checked. chooseAction toggles a single node, enforces the count limits and
 * notifies ChooseStatusChangedListener. addGroup, chooseGroup, cancelGroupChoose and rmAgain keep
 * the group check marks in step with those picks. Click listeners are attached once when a row is
 * inflated and read the row position from view tags that getView rewrites on every bind. In
 * DEVICE_MANAGER_MODE rows open device screens, show group edit and delete buttons while editing,
 * and take swipe state through the ScrollItemAdapterInterface methods.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.BaseScrollItemListActivity;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The type argument T is only passed to TreeListViewAdapter together with the data list. Every
 * method here works on Node objects taken from mVisibleNodes.
 */
public class SimpleListViewAdapter<T> extends TreeListViewAdapter<T> implements BaseScrollItemListActivity.ScrollItemAdapterInterface {

    /**
     * Values for startType. They are read only in the channel branch of getView: EXPAN_TYPE hides
     * channel rows whose mode is -1, and a startType of 2 hides every channel row.
     */
    private static final int CHOOSE_TYPE = 0;
    private static final int EXPAN_TYPE = 1;
    private int startType = CHOOSE_TYPE;
    private Context mContext;
    /**
     * chooseList and result grow together: each add in chooseAction appends the node id here and a
     * ChooseItem with the same id to result, and each removal drops both.
     */
    private List<Integer> chooseList = new ArrayList<Integer>();
    private List<ChooseItem> result = new ArrayList<ChooseItem>();
    private EditGroupListener editGroupListener;
    /**
     * Membership is tested by node id in groupIsChoose and addGroup, while remove and contains on
     * this list use Node.equals.
     */
    private List<Node> groupChooseList = new ArrayList<Node>();
    private ChooseStatusChangedListener listener;
    /**
     * Passed to chooseAction as its type. 3 lifts the four-item limit, 4 allows a single pick and
     * hides the group check images, and any other value allows up to four picks.
     */
    private int deviceType = 1;
    private boolean showOnlineNum = true;
    /**
     * Id of the last bound collapsed group whose cateId is "1", or -1 until one is bound. Group
     * and device rows compare against it to place separators.
     */
    private int defaultItem = -1;
    public static final int DEVICE_MANAGER_MODE = 281;//设备管理的listivew显示类型
    public static final int CHOOSE_DEVICE_MODE = 893;//选择设备的listivew的显示类型
    // 对应显示类型，默认为设备管理模式
    private int startMode = DEVICE_MANAGER_MODE;
    //设备管理编辑状态标志
    private boolean isEditStatus = false;
    /**
     * Row position drawn INVISIBLE in DEVICE_MANAGER_MODE. -1 matches no row, so every row shows.
     */
    private int invisiblePosition = -1;
    private boolean actionStatus = false;

    @Override
    public int getInvisiblePosition() {
        return invisiblePosition;
    }

    @Override
    public void setInvisiblePosition(int invisiblePosition) {
        this.invisiblePosition = invisiblePosition;
        notifyDataSetChanged();

    }

    /***
     *  设置滑动动作状态切换并刷新页面
     * @param actionStatus ture侧滑已经打开， false则关闭
     */
    @Override
    public boolean setScrollStatus(boolean actionStatus, int position) {
        if (position >= 0 && position < mVisibleNodes.size()) {
            Node node = mVisibleNodes.get(position);
            if (node != null && node.getDeviceInfo() != null) {
                if (node.getDeviceInfo().isDirect() || String.valueOf(-1).equals(node.getDeviceInfo().getCateId())) {
                    //直连设备或cateId为-1的分组不能进行侧滑操作：重新刷新一下页面
                    notifyDataSetChanged();
                    return false;
                }
            }
        }
        this.actionStatus = actionStatus;
        notifyDataSetChanged();
        return true;
    }

    public boolean isEditStatus() {
        return isEditStatus;
    }

    /**
     * The refresh lets getView show or hide the delete and edit icons on group rows.
     */
    public void setEditStatus(boolean editStatus) {
        isEditStatus = editStatus;
        notifyDataSetChanged();
    }

    /**
     * This does not refresh. It must be set before rows are inflated, because the group and device
     * row click listeners and the nvrChooseImg margin are applied only when a view is first
     * inflated.
     */
    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    /**
     * Returns false when no listener is set, so a pick is never blocked for being in playback.
     */
    boolean ifDeviceIsPlay(ChooseItem item) {
        if (listener == null) return false;
        return listener.isPlaying(item);
    }


    /**
     * This does not refresh; the change is drawn on the next bind.
     */
    public void setShowOnlineNum(boolean showOnlineNum) {
        this.showOnlineNum = showOnlineNum;
    }

    public void setEditGroupListener(EditGroupListener editGroupListener) {
        this.editGroupListener = editGroupListener;
    }

    /***
     * 判断是否是否将该组从groupchooselist中删除
     *
     * @param node 当前节点
     * @return true是删除，false是不删除
     */
    private boolean rmAgain(Node node) {
        if (node == null || node.isLeaf()) {
            return false;
        }
        List<Node> childrenNodes = node.getChildren();
        if (childrenNodes == null || childrenNodes.size() == 0) {
            return false;
        }
        for (Node childnode : childrenNodes) {
            if (childnode.isLeaf()) {
                if (isChoose(childnode.getId())) {
                    return false;
                }
            } else {
                if (!rmAgain(childnode)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares by id, so a different Node instance with the same id counts as checked.
     */
    private boolean groupIsChoose(Node node) {
        if (node == null) {
            return false;
        }
        for (Node nn : groupChooseList) {
            if (nn.getId() == node.getId()) {
                return true;
            }
        }
        return false;
    }

    /***
     * 添加组to组添加列表
     *
     * @param node 添加的节点
     */
    private void addGroup(Node node) {
        if (node == null) {
            return;
        }
        if (node.isLeaf()) {
            if (node.getParent() != null) {
                if (node.getParent().isRoot()) {
                    addGroup(node.getParent());
                } else {
                    addGroup(node.getParent());
                    addGroup(node.getParent().getParent());
                }
            }
        } else {
            for (Node nn : groupChooseList) {
                if (nn.getId() == node.getId()) {
                    return;
                }
            }
            groupChooseList.add(node);
            if (node.getParent() != null) {
                addGroup(node.getParent());
            }
        }
    }

    /**
     * Toggles a leaf, or recurses into every child of a group. Because chooseAction toggles, a
     * leaf that is already picked gets unpicked here.
     */
    private void chooseGroup(Node node) {
        if (node == null) {
            return;
        }
        // The cap is checked on every call, including each recursive child call. Example: with a
        // cap of 4 and three picks, choosing a group of three leaves adds the first leaf, and the
        // next two calls return early.
        if (listener != null && listener.isSN()) {
            if (chooseList.size() == 16) return;
        } else {
            if (deviceType != 3 && chooseList.size() == 4) return;
        }
        if (deviceType != 3 && chooseList.size() == 4) return;

        if (node.isLeaf()) {
            LogUtil.debugLog("testgroupchoose##node = %s", node.toString());

            chooseAction(node, deviceType);
            // Once the leaf is picked its ancestors are marked. If it ended up unpicked, the
            // parent loses its mark only when no sibling remains picked.
            if (isChoose(node.getId())) {
                addGroup(node);
                notifyDataSetChanged();
            } else {
                if (node.getParent() != null) {
                    List<Node> children = node.getParent().getChildren();
                    if (children != null) {
                        for (Node n : children) {
                            if (isChoose(n.getId())) {
                                return;
                            }
                        }
                        groupChooseList.remove(node.getParent());
                        notifyDataSetChanged();
                    }
                }
            }
        } else {
            List<Node> children = node.getChildren();
            if (children != null) {
                for (Node nn : children) {
                    chooseGroup(nn);
                }
            }
            // Only the root is added directly here. Inner groups get their marks through addGroup
            // when a leaf under them is picked.
            if (node.isRoot() && !groupChooseList.contains(node)) {
                groupChooseList.add(node);
                notifyDataSetChanged();
            }
        }
    }

    /***
     *  递归方式取消组选择
     * @param node 取消的组名称
     */
    private void cancelGroupChoose(Node node) {
        if (node == null) {
            return;
        }
        List<Node> childrenNodes = node.getChildren();
        if (childrenNodes != null) {
            for (Node n : childrenNodes) {
                LogUtil.debugLog("testchoose##rmgroup n = %s", n.toString());
                if (n.isLeaf()) {
                    if (isChoose(n.getId())) {
                        chooseAction(n, deviceType);
                    }
                } else {
                    groupChooseList.remove(n);
                    cancelGroupChoose(n);
                }
            }
        }
        groupChooseList.remove(node);
        // A root has no parent mark to update, so it goes straight to the refresh.
        if (node.isRoot()) {
            //默认不执行任何操作
        } else {
            // Non-root nodes are expected to have a parent here.
            List<Node> c = node.getParent().getChildren();
            if (c != null) {
                for (Node n : c) {
                    if (n.isLeaf()) {
                        if (isChoose(n.getId())) {
                            notifyDataSetChanged();
                            return;
                        }
                    } else {
                        if (groupIsChoose(n)) {
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
                groupChooseList.remove(node.getParent());
            }
        }
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.startType = type;
    }

    /**
     * Returns the internal result list itself, so later picks change the list the caller holds.
     */
    public List<ChooseItem> getChooseList() {
        return result;
    }

    /**
     * Linear scan over the picked ids.
     */
    private boolean isChoose(int id) {
        for (int i : chooseList) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param node
     * @param type 为3时不限制数量（isSN时最多16个），为4时只能选择一个，其他最多选择四个
     */
    private void chooseAction(Node node, int type) {
        if (node != null && node.getDeviceInfo() != null && !TextUtils.isEmpty(node.getDeviceInfo().getIfOnLine())) {
            if (node.getDeviceInfo().getIfOnLine().equals("0")) {
                return;
            }
        } else {
            return;
        }
        LogUtil.e("是不是直连设备c1111", node.toString());
        // The node id is the key stored in chooseList and in ChooseItem.id.
        int position = node.getId();
        int num = chooseList.size();

        //type为3时的选择逻辑
        if (type == 3) {
            // With isSN the cap is 16. Below it the node is toggled. At 16 only removal works, and
            // a new id shows add_sixten_is and is not added.
            if (listener != null && listener.isSN()) {
                if (num < 16) {
                    for (Integer p : chooseList) {
                        if (p == position) {
                            chooseList.remove(Integer.valueOf(position));
                            for (ChooseItem r : result) {
                                if (r.id == node.getId()) {
                                    result.remove(r);
                                    notifyDataSetChanged();
                                    actionListener();
                                    return;
                                }
                            }
                        }
                    }

                } else {
                    for (Integer p : chooseList) {
                        if (p == position) {
                            chooseList.remove(Integer.valueOf(position));
                            for (ChooseItem r : result) {
                                if (r.id == node.getId()) {
                                    result.remove(r);
                                    notifyDataSetChanged();
                                    actionListener();
                                    return;
                                }
                            }
                        }
                    }
                    Toast.makeText(mContext, R.string.add_sixten_is, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Without isSN, type 3 has no count limit: the node is removed if present and
                // added otherwise.
                for (Integer p : chooseList) {
                    if (p == position) {
                        chooseList.remove(Integer.valueOf(position));
                        for (ChooseItem r : result) {
                            if (r.id == node.getId()) {
                                result.remove(r);
                                notifyDataSetChanged();
                                actionListener();
                                return;
                            }
                        }
                    }
                }

            }

            // Reached only when the removal loops found no match, so the node is new.
            ChooseItem item = new ChooseItem();
            item.id = node.getId();
            item.mode = node.getMode();
            item.info = node.getDeviceInfo();
            LogUtil.e("是不是直连设备c1111", item.toString());
            // A device reported as playing shows device_isplay and is not added.
            if (ifDeviceIsPlay(item)) {
                LogUtil.e("是不是直连设备type", "正在播放");
                Toast.makeText(mContext, R.string.device_isplay, Toast.LENGTH_SHORT).show();
                return;
            }
            result.add(item);
            chooseList.add(Integer.valueOf(position));
            notifyDataSetChanged();
            actionListener();
        } else {
            //其他类型的选择逻辑

            //一般是4个窗口，当是VR播放时则只有一个窗口
            int max = 4;
            // Type 4 allows a single pick, every other type four.
            if (type == 4) {
                max = 1;
            }
            // At the limit only deselecting works. Example: type 0 with four picks; tapping a
            // fifth device shows add_four_is, while tapping one of the four removes it and leaves
            // three.
            if (num >= max) {
                for (Integer p : chooseList) {
                    if (p == position) {
                        chooseList.remove(Integer.valueOf(position));
                        for (ChooseItem r : result) {
                            if (r.id == node.getId()) {
                                result.remove(r);
                                notifyDataSetChanged();
                                actionListener();
                                return;
                            }
                        }
                    }
                }
                if (type == 4) {
                    Toast.makeText(mContext, R.string.add_vr_is, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.add_four_is, Toast.LENGTH_SHORT).show();
                }
            } else {
                for (Integer p : chooseList) {
                    if (p == position) {
                        chooseList.remove(Integer.valueOf(position));
                        for (ChooseItem r : result) {
                            if (r.id == node.getId()) {
                                result.remove(r);
                                notifyDataSetChanged();
                                actionListener();
                                return;
                            }
                        }
                    }
                }
                ChooseItem item = new ChooseItem();
                item.id = node.getId();
                item.mode = node.getMode();
                item.info = node.getDeviceInfo();
                if (ifDeviceIsPlay(item)) {
                    Toast.makeText(mContext, R.string.device_isplay, Toast.LENGTH_SHORT).show();
                    return;
                }
                LogUtil.e("是不是直连设备c222222", item.toString());
                result.add(item);
                chooseList.add(Integer.valueOf(position));
                notifyDataSetChanged();
                actionListener();
            }
        }
    }

    /**
     * Sends the current number of picked ids, including zero after the last removal.
     */
    private void actionListener() {
        if (listener != null && chooseList != null) {
            listener.chooseStatusChanged(chooseList.size());
        }
    }

    /**
     * listener may be null; ifDeviceIsPlay and actionListener check for it. deviceType fixes the
     * selection limits for the adapter's lifetime.
     */
    public SimpleListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, ChooseStatusChangedListener listener, int deviceType) throws IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        mContext = context;
        this.deviceType = deviceType;
        this.listener = listener;
    }


    /**
     * Holds the inflated row's child views so recycled rows skip findViewById. A single layout
     * serves group, device and channel rows.
     */
    private class ViewHolder {
        View line; //外部分割线
        View line_device;//设备分割线
        View line_top; //向上的分割线
        View line_center; //中间的分割线
        View line_center_child;//子类中间的分割线
        ImageView imageview_icon;

        RelativeLayout groupLayout;
        LinearLayout groupLayout_line;
        TextView groupName;
        TextView deviceType;
        ImageView del;
        ImageView edit;
        TextView groupNum, groupNumEdit; //在线 2/1
        ImageView groupChooseImg;
        ImageView nvrChooseImg;


        RelativeLayout deviceLayout;
        RelativeLayout deviceRl;
        CircleImageView deviceImg;
        TextView deviceName;
        ImageView isVip;
        TextView deviceStatus;
        ImageView chooseOrExpanImg;
    }

    /**
     * 得到显示的列表
     */
    @Override
    public View getView(Node node, final int position, View convertView, ViewGroup parent) {

        View convertView_real;
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView_real = mInflater.inflate(R.layout.device_listview_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.line = convertView_real.findViewById(R.id.line); //外部分割线
            viewHolder.line_device = convertView_real.findViewById(R.id.line_device);//设备分割线
            viewHolder.line_top = convertView_real.findViewById(R.id.line_top); //向上的分割线
            viewHolder.line_center = convertView_real.findViewById(R.id.line_center); //中间的分割线
            viewHolder.line_center_child = convertView_real.findViewById(R.id.line_center_child); //子类中间的分割线
            viewHolder.imageview_icon = (ImageView) convertView_real.findViewById(R.id.imageview_icon);
            viewHolder.groupLayout = (RelativeLayout) convertView_real.findViewById(R.id.group_layout);
            viewHolder.groupLayout_line = (LinearLayout) convertView_real.findViewById(R.id.line_layout);
            viewHolder.groupName = (TextView) convertView_real.findViewById(R.id.group_name_text);
            viewHolder.deviceType = (TextView) convertView_real.findViewById(R.id.device_type);
            viewHolder.groupNum = (TextView) convertView_real.findViewById(R.id.group_num); //在线 2/1
            viewHolder.groupNumEdit = (TextView) convertView_real.findViewById(R.id.group_num_edit); //在线 2/1
            viewHolder.del = (ImageView) convertView_real.findViewById(R.id.del);
            viewHolder.edit = (ImageView) convertView_real.findViewById(R.id.edit);
            viewHolder.groupChooseImg = (ImageView) convertView_real.findViewById(R.id.group_choose_img);
            viewHolder.deviceLayout = (RelativeLayout) convertView_real.findViewById(R.id.device_layout);
            viewHolder.deviceRl = (RelativeLayout) convertView_real.findViewById(R.id.device_rl);
            viewHolder.deviceImg = (CircleImageView) convertView_real.findViewById(R.id.device_img);
            viewHolder.deviceName = (TextView) convertView_real.findViewById(R.id.device_name);
            viewHolder.deviceStatus = (TextView) convertView_real.findViewById(R.id.device_status);
            viewHolder.chooseOrExpanImg = (ImageView) convertView_real.findViewById(R.id.choose_img);
            viewHolder.nvrChooseImg = (ImageView) convertView_real.findViewById(R.id.nvr_choose_img);
            viewHolder.isVip = (ImageView) convertView_real.findViewById(R.id.is_vip);

            // Done at inflation so the extra margin is added once per view; adding it on each bind
            // would grow it every time the view is recycled.
            if (startMode == DEVICE_MANAGER_MODE) {
                //设备管理模式，增大nvrChooseImg的右边距
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.nvrChooseImg.getLayoutParams();
                lp.rightMargin += mContext.getResources().getDimensionPixelSize(R.dimen.dev_padding_bottom);
                viewHolder.nvrChooseImg.setLayoutParams(lp);
            }
            // The position is read from the tag at click time instead of the captured parameter,
            // because this listener stays on the view when it is reused for other rows.
            viewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Node node1 = mVisibleNodes.get(position);
                    if (editGroupListener != null) {
                        EqupInfo info = node1.getDeviceInfo();
                        if (info != null) {
                            CateItem item = new CateItem();
                            item.setCateId(info.getCateId());
                            item.setCateName(info.getCateName());
                            editGroupListener.delGroup(item);
                        }
                    }
                }
            });

            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Node node1 = mVisibleNodes.get(position);
                    if (editGroupListener != null) {
                        EqupInfo info = node1.getDeviceInfo();
                        if (info != null) {
                            CateItem item = new CateItem();
                            item.setCateId(info.getCateId());
                            item.setCateName(info.getCateName());
                            editGroupListener.editGroup(item);

                        }
                    }
                }
            });

            // In manager mode it opens a screen for the device. A direct device goes to
            // DirectAddDeviceActivity with the stored RTSP entry whose URL and name match, or with
            // a null extra if none matches. Other nodes go to DeviceDetailsActivity. In choose
            // mode it checks or unchecks the row's node as a group.
            viewHolder.nvrChooseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int) v.getTag();
                    Node node = mVisibleNodes.get(p);
                    if (startMode == DEVICE_MANAGER_MODE) {
                        LogUtil.e("SimpleListViewAdapter==", node + "");
                        if (node.getDeviceInfo() != null && node.getDeviceInfo().isDirect()) {
                            List<RtspDeviceInfo> directDevices = new DAO(mContext).getRtspDevices();
                            RtspDeviceInfo deviceInfo = null;
                            for (RtspDeviceInfo deviceInfo1 : directDevices) {
                                if (deviceInfo1.toConnetcinfo().getUrlString().equals(node.getDeviceInfo().getDeviceConnectServer()) && deviceInfo1.getDeviceName().equals(node.getDeviceInfo().getDeviceName())) {
                                    deviceInfo = deviceInfo1;
                                    break;
                                }
                            }
                            Intent intent = new Intent(mContext, DirectAddDeviceActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("content", deviceInfo);
                            mContext.startActivity(intent);

                        } else {
                            DeviceDetailsActivity.startDeviceDetailsActivity(mContext, node);
                        }
                    } else {
                        // Unchecking collapses the node and checking expands it, so the picked
                        // children come into view.
                        if (groupIsChoose(node)) {
                            LogUtil.debugLog("testchoose##groupLayoutcancelgroup before groupchooselist = %s", groupChooseList);
                            cancelGroupChoose(node);
                            LogUtil.debugLog("testchoose##groupLayoutcancelgroup after groupchooselist = %s", groupChooseList);
                            if (node.isExpand()) {
                                expandOrCollapse(p);
                            }
                        } else {
                            LogUtil.debugLog("testchoose##groupLayoutchoosegroup before groupchooselist = %s", groupChooseList);
                            chooseGroup(node);
                            // rmAgain is true when no leaf under the node ended up picked, for
                            // example when every child was offline and chooseAction ignored it, so
                            // the check mark is dropped.
                            if (rmAgain(node)) {
                                groupChooseList.remove(node);
                            }
                            LogUtil.debugLog("testchoose##groupLayoutchoosegroup after groupchooselist = %s", groupChooseList);
                            if (!node.isExpand()) {
                                expandOrCollapse(p);
                            }
                        }
                        // Child groups that are now checked are expanded too.
                        List<Node> children = node.getChildren();
                        for (Node n : children) {
                            if (groupIsChoose(n)) {
                                expandOrCollapseTrue(n.getId(), true);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            // Same check, uncheck and expand flow as the choose branch of nvrChooseImg, used on
            // group rows.
            viewHolder.groupChooseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int) v.getTag();
                    Node node = mVisibleNodes.get(p);
                    if (groupIsChoose(node)) {
                        LogUtil.debugLog("testchoose##groupLayoutcancelgroup before groupchooselist = %s", groupChooseList);
                        cancelGroupChoose(node);
                        LogUtil.debugLog("testchoose##groupLayoutcancelgroup after groupchooselist = %s", groupChooseList);
                        if (node.isExpand()) {
                            expandOrCollapse(p);
                        }
                    } else {
                        LogUtil.debugLog("testchoose##groupLayoutchoosegroup before groupchooselist = %s", groupChooseList);
                        chooseGroup(node);
                        if (rmAgain(node)) {
                            groupChooseList.remove(node);
                        }
                        LogUtil.debugLog("testchoose##groupLayoutchoosegroup after groupchooselist = %s", groupChooseList);
                        if (!node.isExpand()) {
                            expandOrCollapse(p);
                        }
                    }
                    List<Node> children = node.getChildren();
                    for (Node n : children) {
                        if (groupIsChoose(n)) {
                            expandOrCollapseTrue(n.getId(), true);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // The tag stays -1 unless bind found a snapshot file, so rows without one return at
            // once. IPC devices use equpId plus ".jpeg", others equpId plus mode, e.g. equpId "A1"
            // with mode 2 gives "A12.jpeg".
            viewHolder.deviceImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int) v.getTag();
                    if (p < 0) return;
                    LogUtil.e("holderdeviceImggetPath===", "666666666666");
                    String rootPath = Environment.getExternalStorageDirectory() + "/p2p/demoimg/";
                    File rootFile = FileUtil.getDir(rootPath);
                    Node node = mVisibleNodes.get(p);
                    File file = null;
                    if (node.getDeviceInfo() != null) {
                        if ("IPC".equals(node.getDeviceInfo().getEquoModleStr())) {
                            file = new File(rootFile, node.getDeviceInfo().getEqupId() + ".jpeg");
                        } else {
                            file = new File(rootFile, node.getDeviceInfo().getEqupId() + node.getMode() + ".jpeg");
                        }
                    }
                    if (file != null && file.exists()) {
                        // The shared images list is cleared so the browser gets only this one
                        // path.
                        images.clear();
                        LogUtil.e("holderdeviceImggetPath===", file.getPath());
                        images.add(file.getPath());
                        Action.startImageBrowseActivity((Activity) mContext, images, -2);
                    }
                }
            });
            // Group and device row clicks are wired only in choose mode, and only when the view is
            // inflated.
            if (startMode == CHOOSE_DEVICE_MODE) {
                viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = ((int) v.getTag());
                        expandOrCollapse(position);
                    }
                });

                viewHolder.deviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = ((int) v.getTag());
                        // Bind sets chooseOrExpanImg tags to -1, 0 or 1. Here 0 picks the node and
                        // 1 expands it, and any other value only refreshes.
                        int tagStatus = (int) ((ViewGroup) v).getChildAt(3).getTag();
                        Node node = mVisibleNodes.get(position);
                        LogUtil.debugLog("testchoose##status = %d", tagStatus);
                        if (tagStatus == 0) {
                            // An offline device only shows a message and changes no state.
                            if (node.getDeviceInfo().getIfOnLine().equals("0")) {
                                Toast.makeText(mContext, R.string.device_unline, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            chooseAction(node, deviceType);
                            // After the toggle, the parent and grandparent marks are recomputed:
                            // removed when no picked leaf remains under them, added otherwise.
                            if (node.getParent() != null) {
                                if (rmAgain(node.getParent())) {
                                    groupChooseList.remove(node.getParent());
                                } else {
                                    addGroup(node.getParent());
                                }
                                if (node.getParent().getParent() != null) {
                                    if (rmAgain(node.getParent().getParent())) {
                                        groupChooseList.remove(node.getParent().getParent());
                                    } else {
                                        addGroup(node.getParent().getParent());
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        } else if (tagStatus == 1) {
                            expandOrCollapse(position);
                        }
                        notifyDataSetChanged();
                        LogUtil.debugLog("testchoose##chooselist chooselist = %s", chooseList);
                    }
                });

            }
            convertView_real.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView_real = convertView;

        }
        // Tags are rewritten on every bind. deviceImg, deviceRl and chooseOrExpanImg go back to -1
        // so a recycled view keeps no stale position, and the branches below set them again where
        // they apply.
        viewHolder.del.setTag(position);
        viewHolder.edit.setTag(position);
        viewHolder.deviceImg.setTag(-1);
        viewHolder.deviceRl.setTag(-1);
        viewHolder.nvrChooseImg.setTag(position);
        viewHolder.groupChooseImg.setTag(position);
        viewHolder.groupLayout.setTag(position);
        viewHolder.deviceLayout.setTag(position);
        viewHolder.chooseOrExpanImg.setTag(-1);
        viewHolder.isVip.setTag(position);
        // Reset because channel rows and manager mode may have hidden this recycled view.
        convertView_real.setVisibility(View.VISIBLE);

//显示公用数据
        int type = node.getType();
        EqupInfo info = node.getDeviceInfo();
        int mode = node.getMode();
        RelativeLayout.LayoutParams chooseLayout = (RelativeLayout.LayoutParams) viewHolder.groupChooseImg.getLayoutParams();
        RelativeLayout.LayoutParams numLayout = (RelativeLayout.LayoutParams) viewHolder.groupNum.getLayoutParams();

        //如果是VR的时候，节点变换其实就是为了不显示但是又不影响左右布局
        if (deviceType == 4) {
            // addRule with 0 removes the rule and with 1 sets it, so one of groupChooseImg and
            // groupNum takes the right edge and the two swap.
            chooseLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            viewHolder.groupChooseImg.setLayoutParams(chooseLayout);
            numLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            viewHolder.groupNum.setLayoutParams(numLayout);
            viewHolder.nvrChooseImg.setVisibility(View.INVISIBLE);
            viewHolder.groupChooseImg.setVisibility(View.INVISIBLE);
        } else {
            chooseLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            viewHolder.groupChooseImg.setLayoutParams(chooseLayout);
            numLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            viewHolder.groupNum.setLayoutParams(numLayout);
            viewHolder.nvrChooseImg.setVisibility(View.VISIBLE);
            viewHolder.groupChooseImg.setVisibility(View.VISIBLE);
        }

        //分组信息
        if (type == 0) {
            viewHolder.imageview_icon.setVisibility(View.VISIBLE);
            viewHolder.groupLayout.setVisibility(View.VISIBLE);
            viewHolder.groupLayout_line.setVisibility(View.VISIBLE);
            viewHolder.deviceLayout.setVisibility(View.GONE);
            if (node.getIcon() == -1) {
                viewHolder.imageview_icon.setVisibility(View.INVISIBLE);

            } else {
                viewHolder.imageview_icon.setVisibility(View.VISIBLE);
                viewHolder.imageview_icon.setImageResource(node.getIcon());
            }

            viewHolder.groupName.setText(node.getLabel());
            viewHolder.line_top.setVisibility(View.GONE);
            viewHolder.line_center.setVisibility(View.GONE);
            convertView_real.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.dev_minHeight));
            viewHolder.groupLayout_line.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.dev_minHeight));

            // A collapsed group with cateId "1" records its id in defaultItem and hides its bottom
            // line. The group whose id is defaultItem + 1 then gets the center line and the taller
            // height. Example: default group id 3 gives row id 4 the dev_minHeight_and height.
            if (node.getDeviceInfo() != null && "1".equals(node.getDeviceInfo().getCateId()) && !node.isExpand()) {
                defaultItem = node.getId();
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
                if (node.getId() == defaultItem + 1) {
                    viewHolder.line_center.setVisibility(View.VISIBLE);
                    convertView_real.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.dev_minHeight_and));
                    viewHolder.groupLayout_line.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.dev_minHeight_and));

                }
            }

            int online_num = node.getOnlineDeviceNum();
            int total_num = node.getDeviceNum();
            viewHolder.groupNum.setText(online_num + "/" + total_num);
            // When the counts are hidden, total_num becomes the child count and is used only
            // below, so a group with no children hides its check image.
            if (!showOnlineNum) {
                total_num = node.getChildren().size();
                viewHolder.groupNum.setVisibility(View.INVISIBLE);
            }
            // The expand state decides the line visibility last and overrides the choice made
            // above.
            if (node.isExpand()) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            if (groupIsChoose(node)) {
                viewHolder.groupChooseImg.setImageResource(R.drawable.icon_check_press_3x);
            } else {
                viewHolder.groupChooseImg.setImageResource(R.drawable.icon_check_nor_3x);
            }
            if (total_num == 0) {
                viewHolder.groupChooseImg.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.groupChooseImg.setVisibility(View.VISIBLE);
            }

            if (startMode == DEVICE_MANAGER_MODE) {
                //设备列表模式
                viewHolder.groupChooseImg.setVisibility(View.GONE);
                viewHolder.nvrChooseImg.setVisibility(View.GONE);

                // Delete and edit show only while editing, and only for groups whose cateId is not
                // "1", "0" or "-1".
                if (isEditStatus && !"1".equals(node.getDeviceInfo().getCateId()) && !"0".equals(node.getDeviceInfo().getCateId())
                        && isEditStatus && !"-1".equals(node.getDeviceInfo().getCateId())) {
                    viewHolder.groupNumEdit.setText(viewHolder.groupNum.getText());
                    viewHolder.groupNumEdit.setVisibility(View.VISIBLE);
                    viewHolder.groupNum.setVisibility(View.GONE);
                    viewHolder.del.setVisibility(View.VISIBLE);
                    viewHolder.edit.setVisibility(View.VISIBLE);
                } else {
                    //非编辑或者默认分组
                    viewHolder.groupNumEdit.setText(viewHolder.groupNum.getText());
                    viewHolder.groupNumEdit.setVisibility(View.GONE);
                    viewHolder.groupNum.setVisibility(View.VISIBLE);
                    viewHolder.del.setVisibility(View.GONE);
                    viewHolder.edit.setVisibility(View.GONE);
                }
            }
            // Group rows get no indent; padding set by a device or channel bind is cleared.
            convertView_real.setPadding(0, 0, 0, 0);

        } else if (type == 1) {
//设备信息
            viewHolder.groupLayout.setVisibility(View.GONE);
            viewHolder.groupLayout_line.setVisibility(View.GONE);
            viewHolder.deviceLayout.setVisibility(View.VISIBLE);
            viewHolder.deviceStatus.setVisibility(View.VISIBLE);
            viewHolder.deviceImg.setVisibility(View.VISIBLE);
            viewHolder.deviceRl.setVisibility(View.VISIBLE);

            // The pick or expand icon is shown only in choose mode.
            if (startMode == CHOOSE_DEVICE_MODE) {
                viewHolder.chooseOrExpanImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseOrExpanImg.setVisibility(View.GONE);
            }
            viewHolder.deviceName.setText(info.getDeviceName());
            String ipcType = info.getEquoModleStr();
            viewHolder.deviceType.setText(ipcType);
            viewHolder.deviceType.setVisibility(View.VISIBLE);
            // Only an online flag of "1" gets the online text and colors; any other value,
            // including null, is drawn as offline.
            if ("1".equals(info.getIfOnLine())) {
                viewHolder.deviceStatus.setText(R.string.device_online);
                viewHolder.deviceStatus.setTextColor(Color.parseColor("#cccccc"));
                viewHolder.deviceStatus.setBackgroundResource(R.drawable.device_online_status);
                viewHolder.deviceType.setTextColor(Color.parseColor("#999999"));
                viewHolder.deviceName.setTextColor(Color.parseColor("#eeeeee"));
            } else {
                viewHolder.deviceStatus.setText(R.string.device_offline);
                viewHolder.deviceStatus.setTextColor(Color.parseColor("#888888"));
                viewHolder.deviceStatus.setBackgroundResource(R.drawable.device_offline_status);
                viewHolder.deviceType.setTextColor(Color.parseColor("#666666"));
                viewHolder.deviceName.setTextColor(Color.parseColor("#666666"));
            }
            // In choose mode an IPC row gets chooseOrExpanImg tag 0, so a row click picks it. Any
            // other model gets tag 1, so a row click expands it, and nvrChooseImg shows its group
            // check.
            if ("IPC".equals(ipcType)) {
                String deviceDetatilType = info.getDeviceDetatilType();
                if (startMode == CHOOSE_DEVICE_MODE) {
                    viewHolder.chooseOrExpanImg.setTag(0);
                    if (isChoose(node.getId())) {
                        LogUtil.debugLog("simplelist##choosenode id = %d", node.getId());
                        viewHolder.chooseOrExpanImg.setImageResource(R.drawable.icon_check_press_3x);
                    } else {
                        viewHolder.chooseOrExpanImg.setImageResource(R.drawable.icon_check_nor_3x);
                    }
                    viewHolder.nvrChooseImg.setVisibility(View.GONE);
                } else {
                    viewHolder.nvrChooseImg.setVisibility(View.VISIBLE);
                    viewHolder.nvrChooseImg.setImageResource(R.drawable.icon_manager_detail_3x);
                }
                // The tag is set only when the snapshot exists, which is what lets the deviceImg
                // click open it.
                String rootPath = Environment.getExternalStorageDirectory() + "/p2p/demoimg/";
                File rootFile = FileUtil.getDir(rootPath);
                File demoFile = new File(rootFile, info.getEqupId() + ".jpeg");
                if (demoFile.exists()) {
                    viewHolder.deviceImg.setTag(position);
                    viewHolder.deviceRl.setTag(position);
                    Glide.with(mContext).load(Uri.fromFile(demoFile).toString()).into(viewHolder.deviceImg);
                } else if ("IPC_5".equals(deviceDetatilType)) {
                    viewHolder.deviceImg.setImageResource(R.drawable.icon_fish_3x);
                } else {
                    viewHolder.deviceImg.setImageResource(R.drawable.icon_ipc_3x);
                }
            } else {
                //NVR和 E NVR

                viewHolder.deviceImg.setImageResource(R.drawable.icon_nvr_3x);

                if (startMode == CHOOSE_DEVICE_MODE) {

                    viewHolder.chooseOrExpanImg.setTag(1);
                    // An icon of -1 hides the expand image.
                    if (node.getIcon() == -1) {
                        viewHolder.chooseOrExpanImg.setVisibility(View.GONE);
                    } else {
                        viewHolder.chooseOrExpanImg.setVisibility(View.VISIBLE);
                        viewHolder.chooseOrExpanImg.setImageResource(node.getIcon());
                    }
                    viewHolder.nvrChooseImg.setVisibility(View.VISIBLE);
                    if (groupIsChoose(node)) {
                        viewHolder.nvrChooseImg.setImageResource(R.drawable.icon_check_press_3x);
                    } else {
                        viewHolder.nvrChooseImg.setImageResource(R.drawable.icon_check_nor_3x);
                    }
                } else {
                    viewHolder.nvrChooseImg.setVisibility(View.VISIBLE);
                    viewHolder.nvrChooseImg.setImageResource(R.drawable.icon_manager_detail_3x);
                }
            }

            //是否开通云存储
            if (mVisibleNodes.get(position).getDeviceInfo() != null &&
                    !mVisibleNodes.get(position).getDeviceInfo().isDirect()) {
                String useCloudStorageStr = info.getUseCloudStorage();
                if ("1".equals(useCloudStorageStr)) {
                    viewHolder.isVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.isVip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.isVip.setVisibility(View.GONE);
            }
            viewHolder.line_device.setVisibility(View.VISIBLE);
            // Indentation is 30 px per level. For example, at level 1 an expanded row gets 30 px
            // padding, and a deviceRl margin of 60 or more is reset to 30. A collapsed row gets no
            // padding and a margin of 60. The margin is set outright so it does not change on
            // every rebind of a reused view.
            if (node.isExpand() || node.getGroupPosition() == -1) {
                convertView_real.setPadding(node.getLevel() * 30, 0, 0, 0);
                ViewGroup.MarginLayoutParams deviceRlParams = (ViewGroup.MarginLayoutParams) viewHolder.deviceRl.getLayoutParams();
                if (deviceRlParams.leftMargin >= node.getLevel() * 30 * 2) {
                    deviceRlParams.leftMargin = node.getLevel() * 30;
                    viewHolder.deviceRl.setLayoutParams(deviceRlParams);
                }
                ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) viewHolder.line_device.getLayoutParams();
                lineParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.padding_left);
                viewHolder.line_device.setLayoutParams(lineParams);
            } else {
                convertView_real.setPadding(0, 0, 0, 0);
                ViewGroup.MarginLayoutParams deviceRlParams = (ViewGroup.MarginLayoutParams) viewHolder.deviceRl.getLayoutParams();
                deviceRlParams.leftMargin = node.getLevel() * 30 * 2;
                viewHolder.deviceRl.setLayoutParams(deviceRlParams);
                ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) viewHolder.line_device.getLayoutParams();
                lineParams.leftMargin = 0;
                viewHolder.line_device.setLayoutParams(lineParams);

                // A collapsed device under the default group hides its divider.
                if (node.getParent() != null && node.getParent().getId() == defaultItem) {
                    viewHolder.line_device.setVisibility(View.GONE);
                }
            }
        } else if (type == 2) {
//通道信息
            viewHolder.nvrChooseImg.setVisibility(View.GONE);
            viewHolder.groupLayout.setVisibility(View.GONE);
            viewHolder.deviceType.setVisibility(View.GONE);
            viewHolder.groupLayout_line.setVisibility(View.GONE);
            viewHolder.deviceLayout.setVisibility(View.VISIBLE);
            if (startMode == CHOOSE_DEVICE_MODE) {
                viewHolder.chooseOrExpanImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseOrExpanImg.setVisibility(View.GONE);
            }
            // Expects a channel node's parent to carry device info; its online flag sets the name
            // color.
            if (node.getParent().getDeviceInfo().getIfOnLine().equals("1")) {
                viewHolder.deviceName.setTextColor(Color.parseColor("#eeeeee"));
            } else {
                viewHolder.deviceName.setTextColor(Color.parseColor("#666666"));
            }
            // The channel name comes from mode + 1, e.g. mode 0 asks for channel name 1.
            viewHolder.deviceName.setText(node.getDeviceInfo().getChannelOrderName(mode + 1));
            String ipcType = info.getEquoModleStr();
            if (("1".equals(info.getIfOnLine()))) {
                viewHolder.deviceStatus.setVisibility(View.GONE);
            } else {
                viewHolder.deviceStatus.setVisibility(View.GONE);
            }

            viewHolder.chooseOrExpanImg.setTag(0);
            if (isChoose(node.getId())) {
                viewHolder.chooseOrExpanImg.setImageResource(R.drawable.icon_check_press_3x);
            } else {
                viewHolder.chooseOrExpanImg.setImageResource(R.drawable.icon_check_nor_3x);
            }

//channel 默认通道隐藏
            if ((startType == EXPAN_TYPE && node.getMode() == -1) || startType == 2) {
                convertView_real.setVisibility(View.GONE);
            }
            viewHolder.line_device.setVisibility(View.VISIBLE);
            // Unlike the device branch, the deviceRl margin is set outright in both cases here.
            if (!node.isExpand() && node.getGroupPosition() != -1) {
                convertView_real.setPadding(0, 0, 0, 0);
                ViewGroup.MarginLayoutParams deviceRlParams = (ViewGroup.MarginLayoutParams) viewHolder.deviceRl.getLayoutParams();
                deviceRlParams.leftMargin = node.getLevel() * 30 * 2;
                viewHolder.deviceRl.setLayoutParams(deviceRlParams);
                ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) viewHolder.line_device.getLayoutParams();
                lineParams.leftMargin = 0;
                viewHolder.line_device.setLayoutParams(lineParams);

            } else {
                convertView_real.setPadding(node.getLevel() * 30, 0, 0, 0);
                ViewGroup.MarginLayoutParams deviceRlParams = (ViewGroup.MarginLayoutParams) viewHolder.deviceRl.getLayoutParams();
                deviceRlParams.leftMargin = node.getLevel() * 30;
                viewHolder.deviceRl.setLayoutParams(deviceRlParams);
                ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) viewHolder.line_device.getLayoutParams();
                lineParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.padding_left);
                viewHolder.line_device.setLayoutParams(lineParams);
            }
            String rootPath = Environment.getExternalStorageDirectory() + "/p2p/demoimg/";
            File rootFile = FileUtil.getDir(rootPath);
            // Channel snapshots are named equpId followed by mode; only then does deviceImg get a
            // real position tag.
            File demoFile = new File(rootFile, info.getEqupId() + mode + ".jpeg");
            if (demoFile.exists()) {
                viewHolder.deviceImg.setTag(position);
                Glide.with(mContext).load(Uri.fromFile(demoFile).toString()).into(viewHolder.deviceImg);
            } else {
                viewHolder.deviceImg.setImageResource(R.drawable.icon_channel_3x);
            }
//vip信息去掉
            viewHolder.isVip.setVisibility(View.GONE);
        }

        //如果是VR的时候，节点变换其实就是为了不显示但是又不影响左右布局
        if (deviceType == 4) {
            viewHolder.groupChooseImg.setVisibility(View.GONE);
        }
        //在各种状态下该隐藏的需要隐藏一下

        if (startMode == DEVICE_MANAGER_MODE) {
            //设备列表模式,屏蔽掉点击侧滑效果数据
            viewHolder.groupChooseImg.setVisibility(View.INVISIBLE);
            if (type == 1) {
                viewHolder.nvrChooseImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nvrChooseImg.setVisibility(View.GONE);
            }
            if (invisiblePosition == position) {
                convertView_real.setVisibility(View.INVISIBLE);
            } else {
                convertView_real.setVisibility(View.VISIBLE);
            }
        }
        return convertView_real;
    }

    /**
     * chooseStatusChanged gets the pick count after each change, isPlaying can block a pick, and
     * isSN raises the cap to 16 for type 3 and sets the cap check in chooseGroup.
     */
    public interface ChooseStatusChangedListener {
        void chooseStatusChanged(int num);

        boolean isPlaying(ChooseItem item);

        boolean isSN();
    }

    /**
     * Receives a CateItem built from the row's cateId and cateName when the delete or edit icon is
     * tapped.
     */
    public interface EditGroupListener {
        void editGroup(CateItem item);

        void delGroup(CateItem item);
    }

    /**
     * Reused buffer passed to the image browser. The deviceImg click clears it and adds one path
     * each time.
     */
    private ArrayList<String> images = new ArrayList<>();
}
