/*
 * Lists cloud-storage devices with an icon chosen from the model, the device name and a formatted
 * end time. Each row has two tap targets: the service button builds an EqupInfo for the device and
 * starts the service screen, and the row itself opens the device's cloud video screen. Both read
 * the row position from the view tag at tap time, since recycled views are rebound to other
 * positions.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;

import java.util.List;

/**
 * 云服务适配器
 */
public class CloudDeviceAdapter extends BaseAdapter {
    /**
     * A null list shows no rows, as getCount returns 0 for it.
     */
    private List<CloudDevcieBean> datas;
    private Context context;

    public CloudDeviceAdapter(Context context, List<CloudDevcieBean> datas) {
        this.context = context;
        this.datas = datas;
        LogUtil.e("CloudVideoAdapter==datas", String.valueOf(datas));
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_cloud_device, null);
            holder.deviceItem = convertView.findViewById(R.id.device_item);
            holder.deviceImg = convertView.findViewById(R.id.device_img);
            holder.deviceName = convertView.findViewById(R.id.device_name);
            holder.deviceTime = convertView.findViewById(R.id.device_time);
            holder.toService = convertView.findViewById(R.id.to_service);
            // The holder keeps the five child views so a reused row skips the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon by model. "IPC_5" gets the fish icon, any other model starting with "IPC" the IPC
        // icon, and everything else the NVR icon.
        if (datas.get(position).getDevice_model() != null) {
            LogUtil.e("CloudDeviceAdapter==ipc==", datas.get(position).getDevice_model());
            if (datas.get(position).getDevice_model().startsWith("IPC")) {
                if ("IPC_5".equals(datas.get(position).getDevice_model())) {
                    holder.deviceImg.setImageResource(R.drawable.fish_detail);
                } else {
                    holder.deviceImg.setImageResource(R.drawable.ipc_detail);
                }
            } else {
                holder.deviceImg.setImageResource(R.drawable.nvr_detail);
            }
        } else {
            holder.deviceImg.setImageResource(R.drawable.nvr_detail);
        }
        holder.deviceName.setText(datas.get(position).getDevice_name());
        // The end time goes through FileUtil.timedate before display.
        holder.deviceTime.setText(FileUtil.timedate(datas.get(position).getEnd_time()));
        // Both tap targets carry the position so the click code can look up the bean.
        holder.toService.setTag(position);
        holder.deviceItem.setTag(position);
        holder.toService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The EqupInfo carries the model, a cloud storage flag of "1" and the device id to
                // the service activity.
                EqupInfo mEqupInfo = new EqupInfo();
                mEqupInfo.setEquoModle(datas.get(position).device_model);
                mEqupInfo.setUseCloudStorage("1");
                mEqupInfo.setEqupId(datas.get(position).getDevice_id());
                Action.startServiceActivity(context, mEqupInfo);
            }
        });
        holder.deviceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Only the device id is passed to the cloud video screen.
                Action.startCloudVideoActivity(context, datas.get(position).getDevice_id());
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout deviceItem;
        ImageView deviceImg;
        TextView deviceName;
        TextView deviceTime;
        TextView toService;

    }
}
