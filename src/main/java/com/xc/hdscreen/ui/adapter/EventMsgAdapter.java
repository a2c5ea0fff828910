/*
 * Lists event messages as swipeable rows, each with a picture, device name and date, and lets the
 * user delete a row or open its detail. A tap on the row content opens EventDetailActivity for
 * that message. A swipe exposes a delete button that shows a confirmation dialog, and confirming
 * passes the message to DeviceControllerManager for deletion. There is no selection mode, and no
 * method replaces the list after construction.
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
import com.xc.hdscreen.view.SwipeMenuLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventMsgAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<EventMsg> datas;
    private Context context;
    /**
     * Reused while showing, so repeated delete taps do not stack dialogs.
     */
    private LogoutDialog dialog;

    public EventMsgAdapter(Context context,List<EventMsg> datas){
        this.context = context;
        this.datas = datas;
    }

    /**
     * Makes a new confirmation for the message at position, unless the position is past the end or
     * a dialog is already up. Either early return leaves the field as it was.
     */
    private void createDialog(final int position){
        if (datas == null || datas.size() <= position){
            return;
        }

        if (dialog != null && dialog.isShowing()){
            return;
        }
        // Captured so that the confirm button deletes the message that was chosen when the dialog
        // opened.
        final EventMsg chosen = datas.get(position);

        dialog = new LogoutDialog(context);
        dialog.setAlertContent(context.getString(R.string.del_tips));
        dialog.setSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses when the list has shrunk below the position since the dialog
                // opened.
                if (datas == null || datas.size() <= position){
                    dialog.dismiss();
                    return;
                }
                EventMsg news = chosen;
                if (news != null){
                    List<EventMsg> list = new ArrayList();
                    list.add(news);
                    // Deletion starts only for a BaseActivity context, which supplies the progress
                    // indicator. Every branch dismisses the dialog.
                    if (context instanceof BaseActivity){
                        dialog.dismiss();
                        ((BaseActivity)context).showProgressDialog();
                        // Sends a one-element list; this adapter's own list is not changed here.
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

    /**
     * Returns the position boxed as an Integer, not the EventMsg stored at it.
     */
    @Override
    public Object getItem(int position) {
        return position;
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
            // Listeners are attached once per new view and read positions from tags, because
            // recycled views show different rows over time.
            convertView = LayoutInflater.from(context).inflate(R.layout.event_msg_item, null);
            holder.swipemenulayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipemenulayout);
            holder.group_content = convertView.findViewById(R.id.group_content);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.value = (TextView) convertView.findViewById(R.id.content_text);
            holder.del = (TextView) convertView.findViewById(R.id.del_text);
            convertView.setTag(holder);

            holder.group_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position is stored on the name view inside the tapped content.
                    View name = v.findViewById(R.id.name);
                    if (name != null && name.getTag() != null){
                        int pos = (int) name.getTag();
                        EventDetailActivity.start(context,datas.get(pos));
                    }

                }
            });

            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a tap that comes before any position tag is set.
                    if (v.getTag() == null || !(v.getTag() instanceof Integer)){
                        return;
                    }
                    int position = (int) v.getTag();
                    createDialog(position);
                    // createDialog leaves this null when the first delete tap carries an
                    // out-of-range position.
                    if (dialog == null){
                        return;
                    }
                    ViewParent parent = v.getParent();
                    if (parent == null){
                        return;
                    }
                    // Closes the open swipe menu before the dialog appears.
                    if (parent instanceof SwipeMenuLayout){
                        ((SwipeMenuLayout)parent).smoothClose();
                    }
                    dialog.show();
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on each bind because the view may have been recycled from another row.
        holder.name.setTag(position);
        holder.del.setTag(position);

        EventMsg news = datas.get(position);
        if (news != null){
            // Glide replaces any earlier request on this ImageView, so a recycled row loads only
            // the current message's picture.
            Glide.with(context).load(news.getPic()).into(holder.img);
            // Falls back from device name to device id, then to empty text, so no name is left
            // over from an earlier row.
            if (!TextUtils.isEmpty(news.getDevice_name())){
                holder.name.setText(news.getDevice_name());
            }else if (!TextUtils.isEmpty(news.getDevice_id())){
                holder.name.setText(news.getDevice_id());
            }else {
                holder.name.setText("");
            }
            if (!TextUtils.isEmpty(news.getCreate_time())){
                try{
                    // create_time is epoch milliseconds, shown in the default locale's date format
                    // without time of day. A non-numeric value is printed and clears the text.
                    long msg = Long.valueOf(news.getCreate_time());
                    DateFormat dateFormat = SimpleDateFormat.getDateInstance();
                    holder.time.setText(dateFormat.format(new Date(msg)));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    holder.time.setText("");
                }
            }else {
                holder.time.setText("");
            }
        }


        return convertView;
    }

    /**
     * Caches subviews once per inflated row. value is looked up but not filled here.
     */
    class ViewHolder {
        SwipeMenuLayout swipemenulayout;
        LinearLayout group_content;
        ImageView img;
        TextView name;
        TextView time;
        TextView value;
        TextView del;
    }
}
