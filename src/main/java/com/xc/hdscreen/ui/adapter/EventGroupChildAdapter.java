/*
 * Lists event messages as swipeable rows, each with a picture, device name and hour:minute time,
 * for one group inside an EventGroupAdapter. The parent adapter owns which messages are chosen;
 * this adapter only asks and toggles that state through isChoose, addChoose and removeChoose. With
 * canChoose off, a tap on a row opens EventDetailActivity, and a swipe reveals a delete button
 * that asks for confirmation before handing the message to DeviceControllerManager. With canChoose
 * on, swiping is disabled, a check image appears, and taps toggle the message's chosen state
 * instead.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.ui.activity.EventDetailActivity;
import com.xc.hdscreen.ui.dialog.LogoutDialog;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.view.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventGroupChildAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<EventMsg> datas;
    private Context context;
    /**
     * Kept between taps so that a second delete tap while the dialog is showing reuses it rather
     * than building another.
     */
    private LogoutDialog dialog;
    private boolean canChoose = false;
    /**
     * Holds the chosen set. clickAction skips toggling when this is null, while getView reads it
     * whenever canChoose is on.
     */
    private EventGroupAdapter adapter;
    public EventGroupChildAdapter(Context context,List<EventMsg> datas,EventGroupAdapter adapter){
        this.context = context;
        this.datas = datas;
        this.adapter = adapter;
    }

    /**
     * Swaps in the new list reference and asks the list view to redraw every row.
     */
    public void setData(List<EventMsg> Data){
        this.datas = Data;
        notifyDataSetChanged();
    }

    /**
     * Only records the mode. Rows already on screen change their check image and swipe state on
     * their next getView, so a redraw is needed for the change to show.
     */
    public void setCanChoose(boolean canChoose){
        this.canChoose = canChoose;
        LogUtil.e("setCanChoose-------",String.valueOf(canChoose));
    }

    /**
     * Flips the message at position in the parent's chosen set, so a chosen message becomes
     * unchosen and the other way round. Does nothing outside choose mode.
     */
    public void clickAction(int position){
        if (!canChoose){
            return;
        }

        if (adapter != null){
            if (adapter.isChoose(datas.get(position))){
                adapter.removeChoose(datas.get(position));
            }else {
                adapter.addChoose(datas.get(position));
            }

        }
    }

    /**
     * Builds a fresh delete confirmation for the message at position. It returns early when the
     * position is past the end or a dialog is already showing, and in both cases the field keeps
     * its old value, which the delete listener then checks and shows.
     */
    private void createDialog(final int position){
        if (datas == null || datas.size() <= position){
            return;
        }

        if (dialog != null && dialog.isShowing()){
            return;
        }
        // The message is captured now, so the confirm button deletes this object even if the list
        // changes before the user answers.
        final EventMsg chosen = datas.get(position);

        dialog = new LogoutDialog(context);
        dialog.setAlertContent(context.getString(R.string.del_tips));
        dialog.setSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the position against the list as it is at confirm time, and only
                // dismisses if the list has shrunk below it.
                if (datas == null || datas.size() <= position){
                    dialog.dismiss();
                    return;
                }
                EventMsg news = chosen;
                if (news != null){
                    List<EventMsg> list = new ArrayList();
                    list.add(news);
                    // The progress indicator comes from BaseActivity, so deletion only starts when
                    // the context is one. Every branch dismisses the dialog.
                    if (context instanceof BaseActivity){
                        dialog.dismiss();
                        ((BaseActivity)context).showProgressDialog();
                        // Sends a one-element list; this adapter's own list is left unchanged
                        // here.
                        DeviceControllerManager.getInstance().delEventMsg(list);
                    }else {
                        dialog.dismiss();
                    }
                }else {
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Each view is built once, and the listeners attached here stay with it through
            // recycling, so they read the current position from tags set on every bind below.
            convertView = LayoutInflater.from(context).inflate(R.layout.event_group_child_item, null);
            holder.swipemenulayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipemenulayout);
            holder.group_content = convertView.findViewById(R.id.group_content);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.value = (TextView) convertView.findViewById(R.id.content_text);
            holder.del = (TextView) convertView.findViewById(R.id.del_text);
            holder.chooseImg = (ImageView) convertView.findViewById(R.id.choose_img);

            holder.group_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name view inside the tapped content carries the row position, rewritten
                    // on each getView.
                    View name = v.findViewById(R.id.name);
                    if (name != null && name.getTag() != null){
                        int pos = (int) name.getTag();
                        if (canChoose){
                            clickAction(pos);
                        }else {
                            EventDetailActivity.start(context,datas.get(pos));
                        }
                    }

                }
            });

            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps that come before a position tag has been set.
                    if (v.getTag() == null || !(v.getTag() instanceof Integer)){
                        return;
                    }
                    int position = (int) v.getTag();
                    // createDialog can leave dialog null when the position is out of range and no
                    // dialog was made earlier.
                    createDialog(position);
                    if (dialog == null){
                        return;
                    }
                    ViewParent parent = v.getParent();
                    if (parent == null){
                        return;
                    }
                    // Closes the open swipe menu so the row slides back into place behind the
                    // dialog.
                    if (parent instanceof SwipeMenuLayout){
                        ((SwipeMenuLayout)parent).smoothClose();
                    }
                    dialog.show();
                }
            });

            holder.chooseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if (canChoose){
                        clickAction(pos);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on every bind because a recycled view may now show a different row.
        holder.name.setTag(position);
        holder.del.setTag(position);
        holder.chooseImg.setTag(position);

        EventMsg news = datas.get(position);
        if (news != null){
            // The placeholder shows while the picture loads, and the loaded image fades in.
            Glide.with(context).load(news.getPic()).placeholder(R.drawable.no_img_2).crossFade().into(holder.img);
            // Falls back from device name to device id, then to empty text, so a recycled row
            // never keeps an earlier row's name.
            if (!TextUtils.isEmpty(news.getDevice_name())){
                holder.name.setText(news.getDevice_name());
            }else if (!TextUtils.isEmpty(news.getDevice_id())){
                holder.name.setText(news.getDevice_id());
            }else {
                holder.name.setText("");
            }
            if (!TextUtils.isEmpty(news.getCreate_time())){
                try{
                    // create_time holds epoch milliseconds, shown as hour and minute in the device
                    // time zone, e.g. 3600000 shows 01:00 in UTC. A non-numeric value clears the
                    // time text.
                    long msg = Long.valueOf(news.getCreate_time());
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    holder.time.setText(format.format(new Date(msg)));

                }catch (NumberFormatException e){
                    e.printStackTrace();
                    holder.time.setText("");
                }
            }else {
                holder.time.setText("");
            }
        }
        
        // Choose mode turns swiping off, so a drag cannot open the delete button while the user is
        // selecting.
        if(canChoose){
            holder.chooseImg.setVisibility(View.VISIBLE);
            holder.swipemenulayout.setSwipeEnable(false);
        }else {
            holder.chooseImg.setVisibility(View.GONE);
            holder.swipemenulayout.setSwipeEnable(true);
        }

        // isChoose is only asked in choose mode. Otherwise the unchecked image is set, ready for
        // when the mode turns on.
        if (canChoose && adapter.isChoose(datas.get(position))){
            holder.chooseImg.setImageResource(R.drawable.icon_check_press_3x);
        }else {
            holder.chooseImg.setImageResource(R.drawable.icon_check_nor_3x);
        }

        return convertView;
    }

    /**
     * Caches the row's subviews so findViewById runs once per inflated view. value is looked up
     * but not filled here.
     */
    class ViewHolder {
        SwipeMenuLayout swipemenulayout;
        LinearLayout group_content;
        ImageView img;
        TextView name;
        TextView time;
        TextView value;
        TextView del;
        ImageView chooseImg;
    }
}
