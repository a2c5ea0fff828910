/*
 * Shows a list of device names as rows of a list view, inflating one row layout per new view and
 * caching its child views in a holder that recycled views reuse.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

import java.util.List;

public class AddDeviceByNetAdapter extends BaseAdapter{
	private Context ctx;
	private List<String> data;
	
	public AddDeviceByNetAdapter(Context ctx, List<String> data){
		this.ctx = ctx;
		this.data = data;
		
	}
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.net_dev_list_adapter, null);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.deviceType = (TextView) convertView.findViewById(R.id.device_type);
			holder.deviceOnlineStatus = (ImageView) convertView.findViewById(R.id.device_online_status);
			
			// The holder stored as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name text is bound on each call; the row shows the string at this position.
		holder.deviceName.setText(data.get(position));
		return convertView;
	}
	
	class ViewHolder{
		TextView deviceName;
		TextView deviceType;
		ImageView deviceOnlineStatus;
	}

}
