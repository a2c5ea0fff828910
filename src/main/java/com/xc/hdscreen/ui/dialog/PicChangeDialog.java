/*
 * Full-width dialog anchored at the bottom of the screen, offering camera and choose-picture items
 * plus a cancel item. Callers attach handlers to the two choices, while cancel, Back and outside
 * taps dismiss the dialog.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

public class PicChangeDialog extends Dialog {

    private TextView camera, piture;

    public PicChangeDialog(Context context) {
        super(context);
        // Must be called before setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.icon_change);
        camera = (TextView) findViewById(R.id.icon_camera);
        piture = (TextView) findViewById(R.id.choose_picture);
        findViewById(R.id.icon_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Bottom gravity with full width and wrapped height places the dialog as a strip along the
        // bottom edge.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }


    /**
     * These handlers don't dismiss the dialog; the caller has to do that.
     */
    public void setCameraClick(View.OnClickListener listener) {
        camera.setOnClickListener(listener);
    }

    public void setPitureClick(View.OnClickListener listener) {
        piture.setOnClickListener(listener);
    }

}
