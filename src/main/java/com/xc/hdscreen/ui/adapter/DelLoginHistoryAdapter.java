/*
 * Lists saved login history strings, each with a delete icon, and reports taps to the
 * DelHistoryListener given at construction. Tapping the icon calls delHistory, and tapping
 * elsewhere on the row calls clickItem, both with the row position. Both click listeners are
 * attached once, when a row is inflated. They read the position from the delete icon's tag, which
 * getView rewrites on every bind so that recycled rows report the right entry.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.LogUtil;

import java.util.List;

public class DelLoginHistoryAdapter extends BaseAdapter {

    private Context ctx;
    private List<String> histories;
    private DelHistoryListener listener;

    public DelLoginHistoryAdapter(Context ctx, List<String> histories, DelHistoryListener listener) {
        this.ctx = ctx;
        this.histories = histories;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        LogUtil.debugLog("##DelLoginHistoryAdapter  histories"+(histories == null ? 0 : histories.size()));
        if (histories == null) {
            return 0;
        }
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the history string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.debugLog("#123DelLoginHistoryAdapter  start....");
        ViewHolder holder=null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.del_history_item, null);
            holder.localeText = (TextView) convertView.findViewById(R.id.str);
            holder.delImg = (ImageView) convertView.findViewById(R.id.del);
            // Attached only at inflation; it still works after recycling because the position
            // comes from the tag at click time, not from this call's parameter.
            holder.delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    if (listener != null) {
                        listener.delHistory(position);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row root carries the holder as its tag, so the row listener borrows the
                    // position stored on its delete icon.
                    int position = (int) v.findViewById(R.id.del).getTag();
                    if (listener != null) {
                        listener.clickItem(position);
                    }
                }
            });
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Must run on every bind, including recycled rows, because both listeners depend on it.
        holder.delImg.setTag(position);
        holder.localeText.setText(histories.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView localeText;
        ImageView delImg;
    }

    public interface DelHistoryListener {
        void delHistory(int position);
        void clickItem(int position);
    }
}
