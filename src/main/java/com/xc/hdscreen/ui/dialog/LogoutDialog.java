package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

/**
 * Yes/no dialog with a text, used to confirm logging out and deleting. Cancel only closes it; the
 * listener given to setSure gets the clicks of the confirm button (R.id.sure_logout).
 */
public class LogoutDialog extends Dialog {

    private TextView content;
    private View sure;

    public LogoutDialog(Context context) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logout_dialog_layout);
        content = (TextView) findViewById(R.id.logout_content);
        sure = findViewById(R.id.sure_logout);
        findViewById(R.id.logout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setAlertContent(String text) {
        content.setText(text);
    }

    public void setSure(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }
}
