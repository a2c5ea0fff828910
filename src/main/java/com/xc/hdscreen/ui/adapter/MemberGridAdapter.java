/*
 * Shows members in a grid with avatar and nickname. While DeviceUseMemberActivity.isCanChoose is
 * set, taps toggle each member's user id in the static selectList. Each toggle flips the check
 * mark directly and sends a broadcast through Action.actionBroadcast. selectList is shared by
 * every instance and is emptied whenever an adapter is constructed.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.DeviceUseMemberActivity;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MemberGridAdapter extends BaseAdapter {
    private Context context;
    private List<MemberBean> list;
    /**
     * Static, so other classes can read the chosen user ids. Each new adapter replaces it with an
     * empty list.
     */
    public static List<String> selectList ;
    public MemberGridAdapter(Context context, List<MemberBean> list){
        this.context = context;
        this.list = list;
        selectList = new ArrayList<String>();
    }


    @Override
    public int getCount() {
        // Requires list to be non-null.
        return list.size();
    }

    //返回给定位置的列表元素
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_member,null);
            viewHolder.memberRl = (RelativeLayout) convertView.findViewById(R.id.member_rl);
            viewHolder.headImg = (CircleImageView) convertView.findViewById(R.id.member_img);
            viewHolder.chooseImg = (ImageView) convertView.findViewById(R.id.choose_user);
            viewHolder.uername = (TextView) convertView.findViewById(R.id.member_name);
            viewHolder.shadow = (ImageView) convertView.findViewById(R.id.shadow);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Check marks follow whether this member's id is chosen.
        if(selectList.contains(list.get(position).getUserId())){
            viewHolder.chooseImg.setVisibility(View.VISIBLE);
        }else{
            viewHolder.chooseImg.setVisibility(View.INVISIBLE);
        }

        // The shadow overlay shows only in choose mode.
        if(DeviceUseMemberActivity.isCanChoose){
            viewHolder.shadow.setVisibility(View.VISIBLE);
        }else{
            viewHolder.shadow.setVisibility(View.GONE);
        }

        // The position goes on the row so that the listener, set again below on each bind, knows
        // which member was tapped.
        viewHolder.memberRl.setTag(position);
        viewHolder.uername.setText(list.get(position).getNickName());
        LogUtil.e("getUserImggetUserImg==",list.get(position).getUserImg());
        Glide.with(context).load(list.get(position).getUserImg()).into(viewHolder.headImg);
        // The captured viewHolder belongs to this view, so the check mark it flips is the one on
        // screen.
        viewHolder.memberRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                if(DeviceUseMemberActivity.isCanChoose){
                    // The visible check mark, not selectList, decides which way the toggle goes.
                    // The two are kept in step here and at bind time.
                    if(viewHolder.chooseImg.getVisibility() == View.VISIBLE){
                        viewHolder.chooseImg.setVisibility(View.INVISIBLE);
                        // remove(Object) drops one matching id from the list.
                        selectList.remove(list.get(pos).getUserId());
                        Action.actionBroadcast(context,200,"com.longse.freeip.share");
                    }else{
                        viewHolder.chooseImg.setVisibility(View.VISIBLE);
                        selectList.add(list.get(pos).getUserId());
                        Action.actionBroadcast(context,200,"com.longse.freeip.share");
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches subviews so findViewById runs once per inflated cell.
     */
    class ViewHolder {
        RelativeLayout memberRl;
        CircleImageView headImg;
        ImageView chooseImg;
        TextView uername;
        ImageView shadow;

    }



}
