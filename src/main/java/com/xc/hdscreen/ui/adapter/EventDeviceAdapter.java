/*
 * Lists event devices, each row showing a round picture loaded by Glide, the device name and a
 * last-event date. Tapping a row opens EventGroupActivity for that device id. getView inflates a
 * row once and attaches its click handler there. On every bind it stores the current position in
 * the name view's tag, which the handler reads to find the data entry. The picture, name and date
 * are set again on each bind, so a recycled view does not keep another device's values.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.xc.hdscreen.bean.EventDeviceList;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.EventGroupActivity;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<EventDeviceList> datas;

    public EventDeviceAdapter(Context context, List<EventDeviceList> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Returns the index itself, not the data entry, so code that needs an EventDeviceList must
     * index datas.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.event_device_list_item, null);
            holder.group_content = (LinearLayout) view.findViewById(R.id.group_content);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.img_icon = (CircleImageView) view.findViewById(R.id.img_icon);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.value = (TextView) view.findViewById(R.id.content_text);
            holder.noImg = (ImageView) view.findViewById(R.id.none_img);
            view.setTag(holder);
            // Attached only when the row is inflated. It finds the position through the name
            // view's tag instead of capturing i, because i would go stale once the view is
            // recycled for another row.
            holder.group_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout ll = (LinearLayout) view;
                    TextView tv = (TextView) ll.findViewById(R.id.name);
                    // A name view without a tag makes the tap do nothing.
                    if (tv != null && tv.getTag() != null) {
                        int p = (int)tv.getTag();
                        LogUtil.e("EventDeviceAdapter-----p",String.valueOf(p));
                        LogUtil.e("EventDeviceAdapter-----datas.get(p).getDevice_id()",datas.get(p).getDevice_id()+"");
                        EventGroupActivity.start(context, datas.get(p).getDevice_id());
                    }
                }
            });
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Refreshed on every bind so the click handler above reads the position this view now
        // shows.
        holder.name.setTag(i);

        final EventDeviceList msg = datas.get(i);
        LogUtil.e("EventDeviceAdapter------msg.getPic()",msg.getPic());
        if(msg != null){
            final ViewHolder finalHolder = holder;
            // When the picture arrives, the placeholder is hidden and the picture goes into the
            // round icon. Until then the placeholder shows and the icon is empty.
            finalHolder.noImg.setVisibility(View.VISIBLE);
            finalHolder.img_icon.setImageDrawable(null);
            // A custom ViewTarget is used because the placeholder must be hidden in the same
            // callback that sets the drawable. A plain into(ImageView) would leave noImg
            // untouched.
            Glide.with(context)
                    .load(msg.getPic())
                    .into(new ViewTarget<CircleImageView, GlideDrawable>(finalHolder.img_icon) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            finalHolder.noImg.setVisibility(View.GONE);
                            finalHolder.img_icon.setImageDrawable(resource);
                        }
                    });
            // The name is shown only when the device id is non-empty.
            if(!TextUtils.isEmpty(msg.getDevice_id())){
                holder.name.setText(msg.getDevice_name());
            } else {
                holder.name.setText("");
            }
            // last_time is read as epoch milliseconds and shown in the default locale's date
            // format. A non-numeric value is logged and clears the time text.
            if(!TextUtils.isEmpty(msg.getLast_time())){
                long time = 0;
                try {
                    time = Long.valueOf(msg.getLast_time());
                    // getDateInstance() uses the default, medium style, so only the day is shown,
                    // not the time of day.
                    holder.time.setText(SimpleDateFormat.getDateInstance().format(new Date(time)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    holder.time.setText("");
                }
            } else {
                holder.time.setText("");
            }
        }
        return view;
    }

    /**
     * Stored in the row view's tag so the findViewById lookups run once per inflated row.
     */
    class ViewHolder {
        ImageView img;
        CircleImageView img_icon;
        TextView name;
        TextView time;
        TextView value;
        LinearLayout group_content;
        ImageView noImg;
    }
}
