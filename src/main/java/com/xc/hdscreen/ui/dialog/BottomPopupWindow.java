/*
 * Full-screen popup that shows a message built from the shake_found_device string with a
 * caller-supplied value, plus a clickable area whose handler the caller provides. Neither setter
 * dismisses the popup.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

public class BottomPopupWindow extends PopupWindow {
    private static final String TAG = "BottomPopupWindow";

    private View shakeHasDevice;

    private TextView shakeDeviceNumber;

    /**
     * Kept so setShakeDeviceText can resolve the format string.
     */
    private Context ctx;

    public BottomPopupWindow(Activity context) {
        super(context);
        ctx = context;
        View rootViews = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bottom_pop, null);
        shakeHasDevice =  rootViews
                .findViewById(R.id.shake_has_device);
        shakeDeviceNumber = (TextView) rootViews.findViewById(R.id.shake_device_number);
        setContentView(rootViews);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setOutsideTouchable(false); // 设置点击非Pop区域时 不会影响外部界面
        setAnimationStyle(R.style.Animation);
        setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * Skipped when the layout lacks the view.
     */
    public void setShakeHasDeviceClickListener(View.OnClickListener mShakeHasDeviceClickListener) {
        if (shakeHasDevice != null)
            shakeHasDevice.setOnClickListener(mShakeHasDeviceClickListener);
    }

    /**
     * number is substituted into the shake_found_device format with String.format, so that string
     * needs a placeholder that accepts a String; for example, a "%s" placeholder with "3" inserts
     * 3.
     */
    public void setShakeDeviceText(String number) {
        if (shakeDeviceNumber != null)
            shakeDeviceNumber.setText(String.format(ctx.getString(R.string.shake_found_device), number));
    }
}
