/*
 * Shows media items grouped by their time string, one list row per group, with each row holding a
 * grid driven by its own ImageGridAdapter. setData sorts the items by time, buckets them by time
 * string, orders the buckets newest first and swaps them into the list on the main thread.
 * Selection state lives here: the choose methods edit one shared list, and each change refreshes
 * the list and reports the chosen count against the total to the listener. setData must run before
 * any selection call, because those read the full item list.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.GridItem;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.MyGridView;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
	
	private Context ctx;
	private ArrayList<List<GridItem>> data = new ArrayList<List<GridItem>>();
	private Handler handler;
	private ChooseStatusListener listener;

	private ImageGridAdapter ad;
	
	private boolean canChoose = false;
	
	/**
	 * Selected items; the contains checks in the add methods keep duplicates out.
	 */
	private List<GridItem> chooseList = new ArrayList<GridItem>();

	private boolean allChoose = false;
	private boolean uAllChoose = false;
	private boolean unAllChoose = false;
    
    /**
     * Flat item list from the last setData; its size is the total reported to the listener.
     */
    private List<GridItem> files;
	public AlbumListAdapter(Context ctx){
		this.ctx = ctx;
		// Bound to the main looper so the list swap in setData runs on the UI thread even when
		// setData is called from another thread.
		this.handler = new Handler(ctx.getMainLooper());
	}
	
	public void clear(){
		if(data != null){
			data.clear();
			this.notifyDataSetChanged();
		}
	}
	
	public void setData(List<GridItem> files1){
		
		if(files1 == null){
			return;
		}
		files = files1;
		LogUtil.e("files======", String.valueOf(files.size()));
		HashMap<String, List<GridItem>> map = sortGridItem(files);
		final ArrayList<List<GridItem>> d = new ArrayList<List<GridItem>>();
		for(HashMap.Entry<String, List<GridItem>> e : map.entrySet()){
			d.add(e.getValue());
		}
		// Orders groups newest first by the first item's time with dashes removed, e.g. "12-34"
		// becomes 1234, so a group at 1235 comes before it; an empty group sorts first.
		Collections.sort(d, new Comparator<List<GridItem>>() {
			@Override
			public int compare(List<GridItem> lhs, List<GridItem> rhs) {
				if(lhs == null || rhs == null){
					return 0;
				}
				if(lhs.size() == 0){
					return -1;
				}
				if(rhs.size() == 0){
					return 1;
				}
				long lhs_time = Long.parseLong(lhs.get(0).getTime().replace("-", ""));
				long rhs_time = Long.parseLong(rhs.get(0).getTime().replace("-", ""));
				LogUtil.e("AlbumListAdapter==lhs_time", String.valueOf(lhs_time));
				LogUtil.e("AlbumListAdapter==rhs_time", String.valueOf(rhs_time));
				if(lhs_time > rhs_time){
					return -1;
				}else if(lhs_time < rhs_time){
					return 1;
				}
				return 0;
			}
		});
		// The constructor always sets the handler, so the clear, refill and refresh run together
		// in one posted task on the main thread.
		if(handler != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					data.clear();
					data.addAll(d);
					AlbumListAdapter.this.notifyDataSetChanged();
				}
			});
		}else{
			data.clear();
			data.addAll(d);
		}
		LogUtil.e("AlbumListAdapter==setData", String.valueOf(data.size()));
	}
	
	public void setChooseStatusListener(ChooseStatusListener listener){
		this.listener = listener;
	}
	
	public List<GridItem> getChoose(){
		return chooseList;
	}
	
	public void addChoose(List<GridItem> list){
		if(list == null){
			return;
		}
		for(GridItem item : list){
			if(!chooseList.contains(item)){
				chooseList.add(item);
			}
		}
		dateChanged();
	}
	
	public void addChoose(GridItem item){
		if(item == null){
			return;
		}
		if(!chooseList.contains(item)){
			chooseList.add(item);
		}
		dateChanged();
	}
	
	public void removeChoose(GridItem item){
		if(item == null){
			return;
		}
		if(chooseList.contains(item)){
			chooseList.remove(item);
		}
		dateChanged();
	}
	
	/**
	 * Needs files to be set, since the total passed to the listener comes from files.size().
	 */
	private void dateChanged(){
		this.notifyDataSetChanged();
		if(listener != null){
			listener.chooseStatus(chooseList.size(), files.size());
		}
	}
	
	public void setCanChoose(boolean canChoose){
		this.canChoose = canChoose;
		
		if(!this.canChoose){
			removeAllChoose();
		}
	}
	
	/**
	 * Selects every item of the last setData, replacing any earlier selection.
	 */
	public void chooseAll(){
		chooseList.clear();
		chooseList.addAll(files);
		this.dateChanged();
	}
	
	/**
	 * Inverts the selection: the new selection is every item that was not chosen, so with 2 of 5
	 * chosen the other 3 become chosen.
	 */
	public void delNowAndChooseOther(){
		List<GridItem> list = new ArrayList<GridItem>();
		List<GridItem> temp = new ArrayList<GridItem>();
		list.addAll(files);
		list.removeAll(chooseList);
		temp.addAll(list);
		chooseList.clear();
		chooseList.addAll(temp);
		this.dateChanged();
	}
	
	public void removeAllChoose(){
		chooseList.clear();
		this.dateChanged();
	}
	
	public boolean isChoose(GridItem item){
		// Outside choose mode nothing reads as chosen, whatever the list holds.
		if(!this.canChoose){
			return false;
		}
		if(item == null){
			return false;
		}
		// Matches on getDetailTime, getdName and getTag rather than equals, so a different
		// instance with the same three values counts as chosen.
		for(GridItem i : chooseList){
			if(i.getDetailTime().equals(item.getDetailTime()) && i.getdName().equals(item.getdName())
					&& i.getTag().equals(item.getTag())){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * sort GridItem list by time and group it by day
	 */
	private HashMap<String, List<GridItem>> sortGridItem(List<GridItem> item){
		if(item == null){
			return null;
		}
		LogUtil.debugLog("sortGridItem item def size = %d",item.size());
		// quickSort clears and refills the list it is given, so files itself ends up reordered
		// newest first.
		List<GridItem> list = this.quickSort(item);
		LogUtil.debugLog("sortGridItem item sort size= %d",list.size());
		HashMap<String, List<GridItem>> map = new HashMap<String, List<GridItem>>();
		for(GridItem ite : list){
			// Items with the same time string share one bucket; the HashMap loses bucket order,
			// which setData restores by sorting.
			String t = ite.getTime().replace("-", "");
			if(!map.containsKey(t)){
				List<GridItem> l = new ArrayList<GridItem>();
				l.add(ite);
				map.put(t, l);
			}else{
				map.get(t).add(ite);
			}
		}
		return map;
	}
	
	/**
	 * Sorts by time descending: items later than the pivot go first, then the pivot and items with
	 * the same time, then earlier items. The pivot is skipped in the equal list by reference so it
	 * is not added twice.
	 */
	private List<GridItem> quickSort(List<GridItem> list){
		if(list == null){
        	return null;
        }
		if(list.size() == 0){
			return list;
		}
		List<GridItem> greater = new ArrayList<GridItem>();
		List<GridItem> small = new ArrayList<GridItem>();
		List<GridItem> equal = new ArrayList<GridItem>();
		GridItem base = list.get(0);
		for(GridItem item : list){
			if(Long.parseLong(item.getTime().replace("-", "")) < Long.parseLong(base.getTime().replace("-", ""))){
				small.add(item);
			}
			
			if(Long.parseLong(item.getTime().replace("-", "")) > Long.parseLong(base.getTime().replace("-", ""))){
				greater.add(item);
			}
			
			if(item != base && item.getTime().replace("-", "").equals(base.getTime().replace("-", ""))){
				equal.add(item);
			}
		}
		
		List<GridItem> qg = quickSort(greater);
		List<GridItem> qs = quickSort(small);
		
		list.clear();
		list.addAll(qg);
		list.add(base);
		list.addAll(equal);
		list.addAll(qs);
		return list;
		
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(ctx, R.layout.item_album_layout, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.album_date_neme);
			holder.imgs = (MyGridView) convertView.findViewById(R.id.image_video_details_gv);
			// The grid adapter is created once per row view with this row's group; the setData
			// call below gives it the current group each time the view is reused.
			holder.adapter = new ImageGridAdapter(ctx,data.get(position), this);
			
			holder.imgs.setAdapter(holder.adapter);
			holder.imgs.setOverScrollMode(View.OVER_SCROLL_NEVER);
			
			holder.imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The grid's tag is the row position set on every bind, used to find the
					// tapped item's group.
					int datascrol = (Integer) arg0.getTag();
					ad=(ImageGridAdapter)arg0.getAdapter();
					// In choose mode the tap goes to the grid adapter's clickAction after the
					// three flags are reset.
					if(canChoose){
						unAllChoose = false;
						allChoose = false;
						uAllChoose = false;
						LogUtil.debugLog("photode##view adapter");
						if (ad != null)
						{
							ad.setCanChoose(true);
							LogUtil.debugLog("photode##view adapter != null");
						    ad.clickAction(arg2);
						}
					}else{
						// files whose name starts with "thum" are video thumbnails
						if(data.get(datascrol).get(arg2).getPath().substring(data.get(datascrol).get(arg2).getPath().lastIndexOf("/") + 1,
								data.get(datascrol).get(arg2).getPath().length()).startsWith("thum")){
							ad.playVideo(arg2);
						}else{
							ad.setAeeaylist(arg2);
						}
						
					}
				}
		        
			});
			holder.imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// A long press only sends a broadcast; returning false leaves the event
					// unconsumed.
					Action.actionBroadcast(ctx,200, "com.longse.freeip.longalbumCheck");
					
					return false;
				}});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imgs.setTag(position);
		// Each group built in setData holds at least one item, so index 0 exists; the header shows
		// that item's time.
		String t = data.get(position).get(0).getTime();
		holder.time.setText(t);
		
		holder.adapter.setData(data.get(position));
		LogUtil.debugLog("deadapter##setdata size = "+data.get(position).size());
		holder.adapter.setCanChoose(canChoose);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView time;
		MyGridView imgs;
		ImageGridAdapter adapter;
	}
	
	public interface ChooseStatusListener{
		public void chooseStatus(int chooseSize, int size);
	}
}
