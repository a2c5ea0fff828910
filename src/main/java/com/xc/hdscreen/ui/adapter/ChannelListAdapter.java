/*
 * Lists a device's channels by name and switches each row between two modes: a normal mode that
 * shows the channel's alarm switch once device info has loaded, and a rename mode where one row
 * opens an input box. The three flag setters change the mode and refresh the list, and taps go to
 * the ChannelNameOKListener, which must be set through initChannelOK before any row is tapped.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.bean.ChannelInfoEntity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.LogUtil;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

    private List<ChannelInfoEntity> data;
    private Context ctx;
    /**
     * Row last tapped on its status icon; it starts at 0, so in rename mode with mInitStatue false
     * the first row opens for editing until another row is tapped.
     */
    private int editPosition;
    private ChannelNameOKListener mChannelNameOKListener;
    /**
     * Rename mode on or off; off is the normal alarm-switch mode.
     */
    private boolean mIsChangeName = false;
    /**
     * In rename mode, true shows the edit icon on every row and false opens the row at
     * editPosition for input.
     */
    private boolean mInitStatue = false;
    /**
     * Whether device info has loaded; until then normal mode hides the alarm switch and its tip.
     */
    private boolean mGetDeviceSuccess = false;


    public ChannelListAdapter(Context ctx, List<ChannelInfoEntity> data) {
        this.ctx = ctx;
        this.data = data;
    }


    public void changeChannelName(boolean isChange) {
        mIsChangeName = isChange;
        notifyDataSetChanged();
    }

    public void changeChannelNameSuccess(boolean isOK) {
        mInitStatue = isOK;
        notifyDataSetChanged();
    }

    public void getDeviceInfoSuccess(boolean init) {
        mGetDeviceSuccess = init;
        notifyDataSetChanged();
    }

    public void initChannelOK(ChannelNameOKListener listener) {
        mChannelNameOKListener = listener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.channel_list_adapter_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Click handlers read the row position from these tags at tap time, because row views are
        // recycled across positions.
        holder.deviceChannelStatus.setTag(position);
        holder.completeChannelName.setTag(position);
        holder.channelName.setText(data.get(position).getChannel_name());
        if (!mIsChangeName) {
            holder.changeChannelName.setVisibility(View.GONE);
            holder.changeMoveChannel.setVisibility(View.VISIBLE);
            if (!mGetDeviceSuccess) {
                holder.alarmTip.setVisibility(View.GONE);
                holder.deviceChannelStatus.setVisibility(View.GONE);
            } else {
                // the channel's motion-detection switch: level 1 on, 0 off
                holder.deviceChannelStatus.setVisibility(View.VISIBLE);
                holder.deviceChannelStatus.setImageResource(R.drawable.alert_check_level);
                holder.deviceChannelStatus.setImageLevel(data.get(position).getAlarm_open() ? 1 : 0);
            }
        } else {
            holder.deviceChannelStatus.setVisibility(View.VISIBLE);
            if (mInitStatue) {
                holder.alarmTip.setVisibility(View.GONE);
                holder.changeChannelName.setVisibility(View.GONE);
                holder.changeMoveChannel.setVisibility(View.VISIBLE);
                holder.deviceChannelStatus.setImageResource(R.drawable.icon_edit_3x);
            } else {
                // Only the chosen row swaps its buttons for the input box, prefilled with the
                // current name.
                if (editPosition == position) {
                    holder.changeMoveChannel.setVisibility(View.GONE);
                    holder.changeChannelName.setVisibility(View.VISIBLE);
                    holder.inputChannelName.setText(data.get(position).getChannel_name());
                } else {
                    holder.alarmTip.setVisibility(View.GONE);
                    holder.changeChannelName.setVisibility(View.GONE);
                    holder.changeMoveChannel.setVisibility(View.VISIBLE);
                    holder.deviceChannelStatus.setImageResource(R.drawable.icon_edit_3x);
                }

            }
        }

        // Listeners are set again on every bind so they act on the row the view holds now.
        holder.deviceChannelStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the tapped row here also picks which row opens for editing in rename
                // mode.
                editPosition = (int) v.getTag();
                if (!mIsChangeName) {
                    // toggle the alarm of the tapped channel
                    LogUtil.e("ChannelListAdapter", String.valueOf(editPosition));
                    mChannelNameOKListener.channelAlarm(!data.get(editPosition).getAlarm_open(), data.get(editPosition).getChannel());

                } else {
                    // In rename mode a tap clears mInitStatue and refreshes, so this row, now
                    // editPosition, shows its input box.
                    changeChannelNameSuccess(false);
                }
            }
        });

        // The final copy lets the click handler read the input box of the holder bound in this
        // call.
        final ViewHolder finalHolder = holder;
        holder.completeChannelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                String mChannelName = finalHolder.inputChannelName.getText().toString().trim();
                // Hands the listener the row's entity and the trimmed input text, passed as is
                // even when empty.
                mChannelNameOKListener.setChannelName(data.get(tag), mChannelName);
            }
        });

        return convertView;
    }

    public static class ViewHolder {

        View rootView;

        TextView channelName, alarmTip;
        ImageView deviceChannelStatus, completeChannelName;
        LinearLayout changeMoveChannel, changeChannelName;
        EditText inputChannelName;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.channelName = rootView.findViewById(R.id.channel_name);
            this.alarmTip = rootView.findViewById(R.id.alarm_tip);
            this.deviceChannelStatus = rootView.findViewById(R.id.device_channel_status);
            this.completeChannelName = rootView.findViewById(R.id.complete_channel_name);
            this.changeMoveChannel = rootView.findViewById(R.id.change_move_channel);
            this.inputChannelName = rootView.findViewById(R.id.input_channel_name);
            this.changeChannelName = rootView.findViewById(R.id.change_channel_name);
        }

    }

    public interface ChannelNameOKListener {
        void setChannelName(ChannelInfoEntity channelInfo, String channelName);

        void channelAlarm(boolean open, int channel);
    }
}
