/*
 * Binds a list of OrderItem packages to rows that show the package title, the service duration and
 * either a price or a free-gift label. mIsZH chooses whether the CNY or the USD price list and
 * icon are used. Only the first entry of the chosen list is read. Clicks on the pay view go to an
 * optional OnItemPayClickListener, which gets the row position that getView stored in the view's
 * tag.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.bean.CouldTypeBean;
import com.xc.hdscreen.bean.OrderItem;
import com.xc.hdscreen.isenplus.R;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private List<OrderItem> datas;
    private Context ctx;
    /**
     * Picks the currency: true reads getCouldTypeCNYList with the money icon, false reads
     * getCouldTypeUSDList with the dollar icon.
     */
    public boolean mIsZH;
    private List<CouldTypeBean> couldTypeBeanList;
    /**
     * Compared with "0" on every bind, so it must not be null.
     */
    private String mIsActive;

    public OrderListAdapter(Context ctx, List<OrderItem> datas, boolean isZH,String isActive) {
        this.ctx = ctx;
        this.datas = datas;
        mIsZH = isZH;
        mIsActive = isActive;
    }
    @Override
    public int getCount() {
       // A null list gives zero rows instead of an exception.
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
        View view;
        ViewHolder holder;
        // Rows are inflated once and their TextViews are cached in a ViewHolder stored as the view
        // tag, so recycled rows skip findViewById.
        if (convertView == null ){
            holder = new ViewHolder();
            view = View.inflate(ctx, R.layout.order_adapter_item_layout,null);
            holder.orderDay = (TextView) view.findViewById(R.id.order_day);
            holder.orderPay = (TextView)view.findViewById(R.id.order_pay);
            holder.orderPrice = (TextView) view.findViewById(R.id.order_price);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are rewritten on every bind because a recycled row may have last shown another
        // position; the click handler reads the position from the tag.
        holder.orderDay.setTag(position);
        holder.orderPay.setTag(position);
        holder.orderPrice.setTag(position);

        if (mIsZH){
            couldTypeBeanList = ((OrderItem) datas.get(position)).getCouldTypeCNYList();
            // The icon is set before the gift check, because the free-gift branch below clears it
            // again.
            holder.orderPay.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.moneyicon3x),null,null,null);
        }else {
            couldTypeBeanList = ((OrderItem) datas.get(position)).getCouldTypeUSDList();
            holder.orderPay.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.dollar),null,null,null);
        }
        holder.orderDay.setText(((OrderItem)datas.get(position)).getSalesPackageTitle());
        //设置服务时长
        holder.orderPrice.setText(String.format(ctx.getString(R.string.service_day), couldTypeBeanList.get(0).getDuration()));

        // Example: with mIsActive "0" and canBeGift "1", the icon is removed and send_free is
        // shown; any other combination shows the entry's price.
        if (mIsActive.equals("0") && couldTypeBeanList.get(0).getCanBeGift().equals("1")) {
            //未激活且可赠送时显示免费赠送
            holder.orderPay.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            holder.orderPay.setText(R.string.send_free);
        }else {
            //设置套餐价格
            holder.orderPay.setText(couldTypeBeanList.get(0).getPrice());
        }
        //设置购买按钮
        holder.orderPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if (onItemPayClickListener != null) {
                    onItemPayClickListener.onItemPayClick(v,pos);
                }
            }
        });
        return view;
    }
    /**
     * Optional; while it is null, pay clicks do nothing.
     */
    private OnItemPayClickListener onItemPayClickListener;
    public interface OnItemPayClickListener{
        void onItemPayClick(View view,int position);
    }
    public void setOnItemPayClickListener(OnItemPayClickListener onItemPayClickListener) {
        this.onItemPayClickListener = onItemPayClickListener;
    }
    private class ViewHolder {
        TextView orderDay;
        TextView orderPay;
        TextView orderPrice;
    }
}
