/*
 * Builds rows for demo devices, each showing the device name, play count and type. Each row also
 * shows a picture loaded from p2p/demoimg/<device name>.jpeg on external storage when that file
 * exists. VR entries show the picture in a circular image inside vrLin and hide the plain image.
 * Other entries show it as a rounded background on bgImage. If the file is missing, either layout
 * falls back to the demo_bg_default drawable. Tapping a row starts the demonstration screen with
 * that device's name and VR flag.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.ImageUtil;

import java.io.File;
import java.util.List;

public class DemoAdapter extends BaseAdapter {
    private Context ctx;
    private List<DemoInfo> datas;

    public DemoAdapter(Context ctx,List<DemoInfo> datas) {
        this.ctx = ctx;
        this.datas=datas;
    }

    @Override
    public int getCount() {
        if (datas==null){
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.demo_adapter_item_layout, null);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.background_img);
            holder.deviceName = (TextView) convertView.findViewById(R.id.demodevice_name);
            holder.itemParent = (RelativeLayout) convertView.findViewById(R.id.item_parent);
            holder.playNum = (TextView) convertView.findViewById(R.id.play_num);
            holder.deviceType = (TextView) convertView.findViewById(R.id.device_type);
            holder.vrLin=(RelativeLayout) convertView.findViewById(R.id.vrLin);
            holder.cirImg=(CircleImageView) convertView.findViewById(R.id.vrdeviceBg);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemParent.setTag(position);
        // The file is decoded on each bind; nothing is cached between binds.
        Bitmap bita = null;
        // For example, a device named Lobby maps to <external storage>/p2p/demoimg/Lobby.jpeg.
        String bitmapPath=Environment.getExternalStorageDirectory() + "/p2p/demoimg/" + datas.get(position).getDevice_name() + ".jpeg";
        File file=new File(bitmapPath);
        if (file.exists()){
            bita = BitmapFactory.decodeFile(bitmapPath);
        }
        // Each branch sets the visibility of both layouts, because a recycled row may last have
        // shown the other kind.
        if (datas.get(position).isVr()){
            holder.bgImage.setVisibility(View.GONE);
            holder.vrLin.setVisibility(View.VISIBLE);
            if (bita!=null){
                holder.cirImg.setImageBitmap(bita);
            }else{
                holder.cirImg.setImageResource(R.drawable.demo_bg_default);
            }

        }else{
            holder.vrLin.setVisibility(View.GONE);
            holder.bgImage.setVisibility(View.VISIBLE);
            if (bita!=null){
                // The bitmap is drawn as a background with corner radius 30.0. The foreground
                // drawable is then cleared so it does not cover that background.
                holder.bgImage.setBackgroundDrawable(ImageUtil.getRounddedCornerBitmap(bita, 30.0F));
                holder.bgImage.setImageDrawable(null);
            }else{
                holder.bgImage.setImageResource(R.drawable.demo_bg_default);
            }
        }



        holder.deviceName.setText(datas.get(position).getDevice_name());
        holder.playNum.setText(datas.get(position).getNum());
        holder.deviceType.setText(datas.get(position).getDeviceType());
        holder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(Integer)v.getTag();
                // Rejects a tagged position that no longer fits within datas.
                if (position>=0&&position<datas.size()){
                    Action.startDemostrationActivity(ctx, datas.get(position).getDevice_name(), datas.get(position).isVr());
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated row and reused on recycling.
     */
    private class ViewHolder{
        TextView deviceName;
        TextView playNum;
        TextView deviceType;
        ImageView bgImage;
        RelativeLayout itemParent;
        RelativeLayout vrLin;
        CircleImageView cirImg;

    }
}
