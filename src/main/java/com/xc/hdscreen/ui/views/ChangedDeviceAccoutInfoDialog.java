package com.xc.hdscreen.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

/**
 * Asks for a device's own user name and password after the device refused them. The complete
 * button (R.id.complete) carries the device id as its tag and reports to the listener given to
 * setCompleteOnClickListener; the id set with setID tells the caller which window it is for.
 */
public class ChangedDeviceAccoutInfoDialog extends Dialog {

    private TextView title;
    private EditText account;
    private EditText password;
    private View complete;
    private int id;

    public ChangedDeviceAccoutInfoDialog(Context context) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changed_account_dialog_layout);
        title = (TextView) findViewById(R.id.changed_account_title);
        account = (EditText) findViewById(R.id.changed_account_user);
        password = (EditText) findViewById(R.id.changed_account_pwd);
        complete = findViewById(R.id.complete);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setDeviceId(String deviceId) {
        complete.setTag(deviceId);
    }

    public void setCompleteOnClickListener(View.OnClickListener listener) {
        complete.setOnClickListener(listener);
    }

    public String getInputAccount() {
        return account.getText().toString();
    }

    public String getInputPassword() {
        return password.getText().toString();
    }

    public void requestInputAccountFocus() {
        account.requestFocus();
    }

    public void requestInputPasswordFocus() {
        password.requestFocus();
    }

    /**
     * Empties both fields. Callers run it on a worker thread, so the change is posted to the
     * fields' own (main) thread.
     */
    public void clear() {
        account.post(new Runnable() {
            @Override
            public void run() {
                account.setText("");
                password.setText("");
            }
        });
    }
}
