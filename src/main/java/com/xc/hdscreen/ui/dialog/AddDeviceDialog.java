/*
 * Full-screen dialog with a transparent window that offers five add options: serial, net, wifi,
 * yaoyiyao and ipaddress. The constructor inflates the layout and keeps the five option views;
 * callers attach their own click handlers through the setters. The dialog handles only its own
 * dismissal, through the top view.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xc.hdscreen.isenplus.R;

public class AddDeviceDialog extends Dialog {

    private View serial;
    private View net;
    private View wifi;
    private View yaoyiyao;
    private View ipaddress;

    public AddDeviceDialog(Context context) {
        super(context);
        // requestFeature has to run before setContentView, or the framework throws.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device_dialog_layout);
        serial=findViewById(R.id.serial_add);
        net=findViewById(R.id.net_add);
        wifi=findViewById(R.id.wifi_add);
        yaoyiyao=findViewById(R.id.yaoyiyao);
        ipaddress=findViewById(R.id.ipaddress);
        // The top view is the only built-in way to close the dialog, because setCancelable(false)
        // below makes Back ignored.
        findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setCancelable(false);
        Window window = getWindow();
        // A transparent window background lets the layout's own background show, and MATCH_PARENT
        // in both directions fills the screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_VERTICAL;
        window.setAttributes(lp);
    }

    /**
     * Each setter skips silently if the layout lacks the view; none of the listeners dismiss the
     * dialog, so a handler must call dismiss itself if needed.
     */
    public void setSerialClickListener(View.OnClickListener listener) {
        if (serial!=null){
            serial.setOnClickListener(listener);
        }
    }

    public void setNetClickListener(View.OnClickListener listener) {
        if (net!=null){
            net.setOnClickListener(listener);
        }
    }

    public void setWifiClickListener(View.OnClickListener listener) {
        if (wifi!=null){
            wifi.setOnClickListener(listener);
        }
    }

    public void setYaoyiyaoClickListener(View.OnClickListener listener){
        if (yaoyiyao!=null){
            yaoyiyao.setOnClickListener(listener);
        }
    }

    public void setIpaddressClickListener(View.OnClickListener click){
        if (ipaddress!=null){
            ipaddress.setOnClickListener(click);
        }
    }
}
