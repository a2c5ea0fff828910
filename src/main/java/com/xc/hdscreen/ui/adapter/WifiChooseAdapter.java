/*
 * Lists Wi-Fi scan results, one row per ScanResult with its SSID, a three-level signal icon and,
 * depending on startMode, either a device image or a lock icon. startMode is fixed at
 * construction: mode 1 shows the device image and hides the lock. Any other value hides the device
 * image and shows the lock unless isLock classifies the network as open.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

import java.util.List;

public class WifiChooseAdapter extends BaseAdapter {

    private Context ctx;
    private List<ScanResult> data;
    /**
     * 1 selects device-image mode in getView; the constructor always overwrites this default.
     */
    private int startMode=1;

    public WifiChooseAdapter(Context ctx, List<ScanResult> data, int startMode) {
        this.ctx = ctx;
        this.data = data;
        this.startMode=startMode;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View mView = convertView;
        // Recycled rows are reused as is; their child views are looked up again on every call
        // since no holder is kept.
        if (convertView == null) {
            mView = View.inflate(ctx, R.layout.choose_wifi_item, null);
        }
        TextView name = (TextView) mView.findViewById(R.id.wifi_name);
        ImageView strong = (ImageView) mView.findViewById(R.id.wifistrong);
        ImageView isLock = (ImageView) mView.findViewById(R.id.isLock);
        ImageView imageView= (ImageView) mView.findViewById(R.id.deviceImg);
        name.setText(data.get(position).SSID);
        setStrongImg(strong,data.get(position).level);
        if (startMode==1){
            imageView.setVisibility(View.VISIBLE);
            isLock.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.GONE);
            // "OPEN" comes back only when the capabilities mention none of WPA2, WPA or WEP.
            if (isLock(data.get(position).capabilities).equals("OPEN")) {
                isLock.setVisibility(View.GONE);
            } else {
                isLock.setVisibility(View.VISIBLE);
            }
        }
        System.out.print("wifi level is "+data.get(position).level);
        return mView;
    }

    /**
     * level is the scan's RSSI in dBm. Above -55 is strong, above -85 is medium, anything else is
     * weak: -50 gives power, -55 and -70 give medium, -85 and -90 give weak.
     */
    private void setStrongImg(ImageView imageView,int level){
        if (level>-55){
            imageView.setImageResource(R.drawable.icon_wifi_power);
        }else if (level>-85){
            imageView.setImageResource(R.drawable.icon_wifi_medium);
        }else {
            imageView.setImageResource(R.drawable.icon_wifi_weak);
        }
    }

    /**
     * WPA2 is tested before WPA because any string containing "WPA2" also contains "WPA";
     * "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK", "[WEP][ESS]" gives "WEP", "[ESS]" gives "OPEN".
     * capability must not be null.
     */
    private String isLock(String capability) {
        String type = "OPEN";// 开放
        if (capability.contains("WPA2")) {
            type = "WPA2-PSK"; // WPA加密
        } else if (capability.contains("WPA")) {
            type = "WPA-PSK";
        } else if (capability.contains("WEP")) {
            type = "WEP";
        }
        return type;
    }
}
