/*
 * Shows each CouldTypeBean's title as a text row and passes taps on that text, with the row
 * position, to a listener set through setOnItemTypeClickListener. Rows are recycled through a
 * ViewHolder kept as the view tag. The position is stored on the text view, so the click handler
 * reads the current one.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.bean.CouldTypeBean;
import com.xc.hdscreen.isenplus.R;

import java.util.List;

public class CouldTypeAdapter extends BaseAdapter {

    private Context ctx;
    private List<CouldTypeBean> datas;
    private OnItemTypeClickListener onItemTypeClickListener;

    public CouldTypeAdapter(Context ctx,List<CouldTypeBean> datas) {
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
        // Returns the bean itself, while getItemId returns the position.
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
            convertView = View.inflate(ctx, R.layout.item_could_type, null);
            holder.couldTypeTv = (TextView) convertView.findViewById(R.id.could_type_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is refreshed on every bind so that a recycled row reports its new position.
        holder.couldTypeTv.setTag(position);
        holder.couldTypeTv.setText(datas.get(position).getTitle());
        holder.couldTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (int) v.getTag();
                // Taps are ignored until a listener has been set.
                if(onItemTypeClickListener != null) {
                    onItemTypeClickListener.onItemTypeClick(v, pos);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder{
        TextView couldTypeTv;
    }

    /**
     * Receives the tapped text view and its index in datas.
     */
    public interface OnItemTypeClickListener {
        void onItemTypeClick(View v, int position);

    }

    public void setOnItemTypeClickListener(OnItemTypeClickListener onItemTypeClickListener){
        this.onItemTypeClickListener = onItemTypeClickListener;
    }
}
