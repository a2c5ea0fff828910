/*
 * Groups event messages by calendar day and shows one row per day, newest day first, with each row
 * holding a nested list driven by an EventGroupChildAdapter. setData keeps the flat list and sorts
 * it newest first in place. It then buckets the list by a yyyy-MM-dd key and orders the buckets.
 * getView hands each bucket to the row's child adapter together with the current choose mode.
 * Selection state lives here in chooseList and canChoose, and each change goes through
 * dateChanged, which redraws and reports counts; setData itself does not redraw.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.MyListView;
import com.xc.hdscreen.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventGroupAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<List<EventMsg>> datas;
    /**
     * Starts empty, so counts reported before setData use a total of 0. After setData it is the
     * caller's own list, reordered in place by quickSort.
     */
    private List<EventMsg> files = new ArrayList<>();
    private EventGroupChildAdapter adapter;
    public EventGroupAdapter(Context context) {
        this.context = context;
        this.datas = new ArrayList<>();
        this.canChoose = false;
        this.chooseList = new ArrayList<EventMsg>();
    }

    /**
     * format(long) goes through DateFormat.format(Object), which reads a Number as epoch
     * milliseconds in the default time zone.
     */
    private String dateFormat(long date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private ChooseStatusListener listener;
    private boolean canChoose;
    private List<EventMsg> chooseList;

    public static interface ChooseStatusListener {
        public void chooseStatus(int selectSize, int allSize);
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    public void setData(List<EventMsg> f) {
        if (f == null)
            return;
        this.files = f;
        LogUtil.e("setData==-----f--",String.valueOf(f));
        LogUtil.e("files======",String.valueOf(files.size()));
        // sortFile reorders f in place, so this.files also ends up newest first.
        final HashMap<String, List<EventMsg>> map = sortFile(f);
        ArrayList<List<EventMsg>> l = new ArrayList<>();

        // HashMap iteration order is arbitrary, so the buckets are collected here and sorted
        // explicitly below.
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<EventMsg>> entry = (Map.Entry<String, List<EventMsg>>) iterator.next();
            l.add(entry.getValue());
        }
        // Compares each bucket's first event, which is its newest because the buckets were filled
        // from a list already sorted newest first. Larger times sort first, so days run from
        // newest to oldest. An empty bucket would sort ahead, but sortFile never creates one.
        Collections.sort(l, new Comparator<List<EventMsg>>() {
            @Override
            public int compare(List<EventMsg> o1, List<EventMsg> o2) {
                if (o1 == null || o2 == null)
                    return 0;
                if (o1.size() == 0)
                    return -1;
                if (o2.size() == 0)
                    return 1;
                // Any '-' is removed before parsing, and a plain millisecond string passes through
                // unchanged.
                long c1 = Long.parseLong(o1.get(0).getCreate_time().replace("-", ""));
                long c2 = Long.parseLong(o2.get(0).getCreate_time().replace("-", ""));
                LogUtil.e("AlbumListAdapter==lhs_time", String.valueOf(c1));
                LogUtil.e("AlbumListAdapter==rhs_time", String.valueOf(c2));
                if(c1 > c2)
                {
                    return -1;
                }else if(c1 < c2){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
        datas.clear();
        datas.addAll(l);
        LogUtil.e("setData==-----datas--",String.valueOf(datas));
    }

    /**
     * get choose file list
     */
    public List<EventMsg> getChoose() {
        LogUtil.e("EventGroupAdapter--------getChoose",chooseList + "");
        return this.chooseList;
    }

    /**
     * Turning editing off empties the selection, which already redraws and notifies, and the
     * following dateChanged does it a second time. Turning editing on redraws once so the rows
     * pick up the new mode.
     */
    public void setEditStatus(boolean canEdit) {
        this.canChoose = canEdit;
        LogUtil.e("setEditStatus-------",this.canChoose + "");
        if (!this.canChoose) {
            removeAllChoose();
        }
        dateChanged();
    }

    /**
     * Uses contains, so adding an entry that is already present has no effect. This depends on
     * EventMsg.equals, while isChoose matches on am_id and create_time.
     */
    public void addChoose(EventMsg file) {
        if (file == null)
            return;
        if (!this.chooseList.contains(file))
            this.chooseList.add(file);
        LogUtil.e("EventGroupAdapter--------addChoose",chooseList.size() + "");
        dateChanged();
    }

    public void removeChoose(EventMsg file) {
        if (file == null)
            return;
        if (this.chooseList.contains(file))
            this.chooseList.remove(file);
        dateChanged();
    }

    /**
     * Selects every event on every day from the flat list, not only the rows currently visible.
     */
    public void chooseAll() {
        this.chooseList.clear();
        this.chooseList.addAll(files);
        LogUtil.e("EventGroupAdapter--------chooseAll",chooseList.size() + "");
        dateChanged();
    }

    public void removeAllChoose() {
        this.chooseList.clear();
        LogUtil.e("EventGroupAdapter--------removeAllChoose",chooseList.size() + "");
        dateChanged();
    }

    /**
     * Always false outside edit mode, whatever chooseList holds. A match needs equal am_id and
     * equal create_time, so a different object with the same two values counts as chosen.
     */
    public boolean isChoose(EventMsg file) {
        if (this.canChoose) {
            if (file == null)
                return false;
            for (EventMsg fm : chooseList) {
                if (fm.getAm_id().equals(file.getAm_id()) && fm.getCreate_time().equals(file.getCreate_time())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The total reported is the event count, not the day count.
     */
    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(chooseList.size(), files.size());
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns one day's list of events.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.event_group_list_item, null);
            holder.date = (TextView) convertView.findViewById(R.id.msg_date_name);
            holder.listView = (MyListView) convertView.findViewById(R.id.alarm_msg_details_lv);
            LogUtil.e("EventGroupAdapter--------datas.get(position)-------", datas.get(position) + "");
            // The child adapter is created once per inflated row and gets this parent adapter. The
            // bucket passed here is replaced by setData on every bind below.
            holder.adapter = new EventGroupChildAdapter(context, datas.get(position),EventGroupAdapter.this);
            holder.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.listView.setAdapter(holder.adapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.date.setTag(position);
        holder.listView.setTag(position);
        // Asks for a new measure and layout, since the rebound day can hold a different number of
        // events.
        holder.listView.requestLayout();
        // Setting data and choose mode on every bind keeps a recycled row in step with its current
        // bucket and the current edit state.
        holder.adapter.setData(datas.get(position));
        holder.adapter.setCanChoose(this.canChoose);

        // Every bucket holds at least one event, so get(0) exists, and the header shows that
        // event's day. If create_time is not numeric, the header keeps whatever text the recycled
        // row had.
        String create_time = datas.get(position).get(0).getCreate_time();
        long date = 0;
        try {
            date = Long.valueOf(create_time);
            holder.date.setText(dateFormat(date));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Keys are day strings from dateFormat. Because f is sorted first, the events in each bucket
     * stay newest first. Returns null only for null input.
     */
    private HashMap<String, List<EventMsg>> sortFile(List<EventMsg> f) {
        if (f == null)
            return null;
        f = quickSort(f);
        HashMap<String, List<EventMsg>> map = new HashMap<>();
        List<EventMsg> c = null;
        Iterator iterator = f.iterator();
        while (iterator.hasNext()) {
            EventMsg photo = (EventMsg) iterator.next();
            String date = dateFormat(Long.valueOf(photo.getCreate_time()));
            if (!map.containsKey(date)) {
                c = new ArrayList<>();
                c.add(photo);
                map.put(date, c);
            } else {
                map.get(date).add(photo);
            }
        }
        return map;
    }

    /**
     * Sorts by create_time, newest first. The first element is the pivot: later events go to big,
     * earlier ones to small, and other events with the same time go to equal. big and small are
     * sorted recursively, and f is rebuilt as big, pivot, equal, small. Example: times 5, 9, 5, 1
     * give pivot 5, big [9], equal [5] and small [1], so the result is 9, 5, 5, 1.
     */
    private List<EventMsg> quickSort(List<EventMsg> f) {
        if (f == null)
            return null;
        if (f.size() == 0)
            return f;
        List<EventMsg> big = new ArrayList<>();
        List<EventMsg> small = new ArrayList<>();
        List<EventMsg> equal = new ArrayList<>();
        EventMsg flag = f.get(0);
        for (EventMsg photo : f) {
            if (Long.valueOf(photo.getCreate_time()) < Long.valueOf(flag.getCreate_time())) {
                small.add(photo);
            }
            if (Long.valueOf(photo.getCreate_time()) > Long.valueOf(flag.getCreate_time())) {
                big.add(photo);
            }
            // The identity check keeps the pivot out of equal, since it is added on its own when f
            // is rebuilt.
            if (photo != flag && Long.valueOf(photo.getCreate_time()).equals(Long.valueOf(flag.getCreate_time()))) {
                equal.add(photo);
            }
        }

        big = quickSort(big);
        small = quickSort(small);
        // Rewrites the caller's list object, so the list passed to setData is itself reordered.
        f.clear();
        f.addAll(big);
        f.add(flag);
        f.addAll(equal);
        f.addAll(small);
        LogUtil.debugLog("photode##quickSort stop list size = " + f.size());
        return f;
    }

    class ViewHolder {
        TextView date;
        MyListView listView;
        EventGroupChildAdapter adapter;
    }
}
