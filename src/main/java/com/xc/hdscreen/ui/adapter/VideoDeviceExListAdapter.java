/*
 * Shows an expandable list of RTSP devices. Groups are devices; device types "3", "2", "DVR" and
 * "NVR" get one child per channel, and every other type has no children. One private getView
 * builds both kinds of row, with childPosition -1 marking a group row. chooseList maps a group
 * position to its selected child positions, using -1 for a whole group. Selections skip URLs that
 * are already playing and are capped at MAX_NUMBER entries. getChooseDeviceList turns them into
 * per-channel device copies. The long-pressed group shows edit and delete buttons that call back
 * into VideoDeviceListActivity.
 */
package com.xc.hdscreen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.ConnctInfo;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.VideoDeviceListActivity;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDeviceExListAdapter extends BaseExpandableListAdapter {
    private VideoDeviceListActivity mContext;
    private List<RtspDeviceInfo> deviceList = new ArrayList<>();
    /**
     * Group position whose status icon shows icon_play2; setExpanPosition toggles it, and -1 means
     * none.
     */
    private int expanTag = -1;
    private String selectUrl = "";
    /**
     * Group position showing the edit and delete buttons instead of the checkbox; -1 means none.
     */
    private int LongPOS = -1;
    /**
     * Limit on selected entries summed over all groups; a selected group counts as one.
     */
    private static final int MAX_NUMBER = 16;
    /**正在播放的地址*/
    private List<String> playings;
    private Map<Integer,List<Integer>> chooseList = new HashMap<>(16);//position,chooseChannel

    public VideoDeviceExListAdapter(VideoDeviceListActivity context, List<RtspDeviceInfo> deviceList, List<String> playings) {
        mContext = context;
        this.deviceList = deviceList;
        if(playings == null){
            this.playings = new ArrayList<>();
        }else {
            this.playings = playings;
        }

    }

    @Override
    public int getGroupCount() {
        return deviceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only multi-channel types get children, one per reported channel; other devices have none
        // and are selected as whole groups.
        return deviceList.get(groupPosition).getDeviceType().equals("3") || deviceList.get(groupPosition).getDeviceType().equals("2")
                || deviceList.get(groupPosition).getDeviceType().equals("DVR") || deviceList.get(groupPosition).getDeviceType().equals("NVR")? deviceList.get(groupPosition).getDeviceChannels() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deviceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A child is just its index; the group device and playChannel identify the channel.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getView(convertView, groupPosition,-1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getView(convertView, groupPosition,childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**构建分组项和子项的视图，childPosition为-1时为分组项*/
    private View getView(View convertView, final int position, final int childPosition){
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_direct_device_layout, null);
            holder.statusImg = (ImageView) view.findViewById(R.id.ex_tag_img);
            holder.deviceText = (TextView) view.findViewById(R.id.device_text);
            holder.deviceTypeImg = (ImageView) view.findViewById(R.id.device_type_img);
            holder.checkBoxImg = (ImageView) view.findViewById(R.id.checkbox_img);
            holder.editor_button = (ImageView) view.findViewById(R.id.editor_button);
            holder.del_button = (ImageView) view.findViewById(R.id.del_button);
            if (childPosition != -1) {
                // Visibility is set here only when the view is inflated; group rows set it again
                // on each bind below.
                holder.statusImg.setVisibility(View.INVISIBLE);
            }else {
                holder.statusImg.setVisibility(View.VISIBLE);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (childPosition != -1) {
            // Children are labelled from 1, so child 0 shows IPCAMERA1.
            holder.deviceText.setText("IPCAMERA"+(childPosition+1));
            //判断是否为多通道设备
            if (deviceList.get(position).getDeviceType().equals("3") || deviceList.get(position).getDeviceType().equals("2") || deviceList.get(position).getDeviceType().equals("DVR") || deviceList.get(position).getDeviceType().equals("NVR")) {
                holder.deviceTypeImg.setImageResource(R.drawable.icon_channel_3x);

            } else {
                holder.deviceTypeImg.setImageResource(R.drawable.icon_channel_3x);
            }
        }else {
            holder.deviceText.setText(deviceList.get(position).getDeviceName());
            //判断是否为多通道设备
            if (deviceList.get(position).getDeviceType().equals("3") || deviceList.get(position).getDeviceType().equals("2") || deviceList.get(position).getDeviceType().equals("DVR") || deviceList.get(position).getDeviceType().equals("NVR")) {
                holder.deviceTypeImg.setImageResource(R.drawable.icon_nvr_3x);
                holder.checkBoxImg.setVisibility(View.INVISIBLE);
                holder.statusImg.setVisibility(View.VISIBLE);

            } else {
                holder.deviceTypeImg.setImageResource(R.drawable.icon_channel_3x);
                holder.checkBoxImg.setVisibility(View.VISIBLE);
                holder.statusImg.setVisibility(View.GONE);
            }
        }

        // Group and child rows of the same group both compare against expanTag, so a group's child
        // rows get the same icon as the group row.
        if (expanTag == position) {
            holder.statusImg.setImageResource(R.drawable.icon_play2_3x);
        }else {
            holder.statusImg.setImageResource(R.drawable.icon_play1_3x);
        }

        // Group rows query with -1, matching how clickPosition stores a whole-group selection.
        if (isChoose(position,childPosition)) {
            //选中
            holder.checkBoxImg.setImageResource(R.drawable.icon_check_press_3x);
        }else {
            //未选中
            holder.checkBoxImg.setImageResource(R.drawable.icon_check_nor_3x);
        }

        // Only a group row can enter the long-press state; there the checkbox is hidden and the
        // edit and delete buttons are shown.
        if (LongPOS == position && childPosition == -1) {
            holder.checkBoxImg.setVisibility(View.GONE);
            holder.editor_button.setVisibility(View.VISIBLE);
            holder.del_button.setVisibility(View.VISIBLE);
        }else {
            holder.editor_button.setVisibility(View.GONE);
            holder.del_button.setVisibility(View.GONE);
        }

        //设置Item编辑按钮点击事件
        holder.editor_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The long-press state is cleared before the activity opens the add-device screen
               // with mode 2 and this device.
               setLongPassPos(-1);
                Action.startDirectAddDeviceActivity(mContext, 2,deviceList.get(position));
            }
        });
        //设置Item删除按钮事件
        holder.del_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLongPassPos(-1);
                // The device is deleted by uuid through the activity's DAO, and initData then
                // reloads the list.
                String uuid = deviceList.get(position).getUuid();
                mContext.getDao().deleteDevice(uuid);
                mContext.initData();
            }
        });
        return view;
    }
//判断是否已选中
    private boolean isChoose(int position, int childPos) {
        // True only when the group has a list that contains childPos, where -1 stands for the
        // group itself.
        if (chooseList.containsKey(position)) {
            List<Integer> list = chooseList.get(position);
            if (list != null) {
                if (list.contains(childPos)) {
                    return true;
                }
            }
        }
        return false;
    }
    //获取当前选择数量
    private int getChooseSize() {
        // Adds up the sizes of all lists, which is the count compared with MAX_NUMBER.
        int size = 0;
        for (Map.Entry<Integer,List<Integer>> entrySet : chooseList.entrySet()) {
            size += entrySet.getValue().size();
        }
        return size;
    }

    /**
     * Toggles one selection. Groups that have children are ignored, and a device whose connect URL
     * is already playing shows a toast. Otherwise an existing entry is removed, or a new one is
     * added while the total is below MAX_NUMBER. Setting playChannel here changes the device
     * object that is stored in deviceList.
     */
    private void clickPosition(int position,int ChildPos) {
        if (ChildPos == -1) {
            if (getChildrenCount(position) > 0) {
                //添加时候如果存在子项,则不添加
                return;
            }
        }
        RtspDeviceInfo deviceInfo = deviceList.get(position);
        if (deviceInfo != null) {
            deviceInfo.playChannel = ChildPos;
            ConnctInfo info = deviceInfo.toConnetcinfo();
            if (info != null) {
                if (playings.contains(info.getUrlString())) {
                    ToastUtils.showToast(mContext,mContext.getResources().getString(R.string.device_isplay),Toast.LENGTH_SHORT);
                    return;
                }
            }
        }

        if (chooseList.containsKey(position)) {
            List<Integer> list = chooseList.get(position);
            if (list != null) {
                if (list.contains(ChildPos)) {
                    if (ChildPos == -1) {
                        //删除
                        chooseList.remove(position);
                    }else {
                        // The cast makes List.remove work by value: with [0, 3], removing 3
                        // removes the value 3 and does not use 3 as an index.
                        list.remove((Object)ChildPos);
                    }
                }else {
                    // Example: with 16 entries already selected, a new one is refused without any
                    // message.
                    if (getChooseSize() >= MAX_NUMBER) {
                        return;
                    }
                    //添加
                    list.add(ChildPos);
                }
            }else {
                if (getChooseSize() >= MAX_NUMBER) {
                    return;
                }

                list = new ArrayList<>();
                list.add(ChildPos);
                chooseList.put(position,list);
            }
        }else {
            if (getChooseSize() >= MAX_NUMBER) {
                return;
            }

            List<Integer> list= new ArrayList<>();
            list.add(ChildPos);
            chooseList.put(position,list);
        }
        notifyDataSetChanged();
    }

    private RtspDeviceInfo chooseItem;

    /**设置长按状态*/
    public void setLongPassPos(int pos) {
        LongPOS = pos;
        notifyDataSetChanged();
    }
    /**设置选中*/
    public void setChooseItem(int pos,int childPos) {
        System.out.println("groupItem=========set=pos=="+pos);
        clickPosition(pos,childPos);
    }
    /**获取chooseList*/
    public List<RtspDeviceInfo> getChooseDeviceList() {
        // Order follows HashMap iteration, not the list order. Groups without children add the
        // device itself. Groups with children add a copy per selected channel, so an NVR with [0,
        // 2] gives two copies, with playChannel 0 and 2.
        List<RtspDeviceInfo> list = new ArrayList<>();

        //对于每一项进行遍历
        for (Map.Entry<Integer, List<Integer>> entry : chooseList.entrySet()) {
            //找到所点击的相应的设备对象
           RtspDeviceInfo info = deviceList.get(entry.getKey());
            //如果没有子项
            if (getChildrenCount(entry.getKey()) == 0) {
                list.add(info);
            }else{
                List<Integer> childList =  entry.getValue();
                if (childList != null) {
                    for (Integer child : childList) {
                        //拼接对应的序列中对应的子项
                        RtspDeviceInfo deviceInfo = new RtspDeviceInfo();
                        deviceInfo.setDeviceChannels(info.getDeviceChannels());
                        deviceInfo.setDeviceIp(info.getDeviceIp());
                        deviceInfo.setDeviceName(info.getDeviceName());
                        deviceInfo.setDevicePort(info.getDevicePort());
                        deviceInfo.setDeviceType(info.getDeviceType());
                        deviceInfo.setUrl(info.getUrl());
                        deviceInfo.setUserName(info.getUserName());
                        deviceInfo.setUserPwd(info.getUserPwd());
                        deviceInfo.setUuid(info.getUuid());
                        if(info.getDeviceType().equals("3") || info.getDeviceType().equals("2") || info.getDeviceType().equals("NVR") || info.getDeviceType().equals("DVR")) {
                            deviceInfo.playChannel = child;
                        }else{
                            deviceInfo.playChannel = -1;
                        }
                        list.add(deviceInfo);
                    }
                }
            }
        }
        LogUtil.debugLog("videodeviceexlistadapter##getchooseList result = %s",list.toString());
        return list;
    }
    public void setExpanPosition(int tag){
        // Only groups with children can be marked; clicking the marked group again clears it.
        if (getChildrenCount(tag) > 0) {
            if (expanTag == tag) {
                expanTag = -1;
            }else {
                expanTag = tag;
            }
            notifyDataSetChanged();
        }
    }

    public RtspDeviceInfo getChooseDevice(){
        return chooseItem;
    }

    class ViewHolder {
        ImageView statusImg;
        TextView deviceText;
        ImageView deviceTypeImg;
        ImageView checkBoxImg;
        ImageView editor_button;
        ImageView del_button;
    }
}
