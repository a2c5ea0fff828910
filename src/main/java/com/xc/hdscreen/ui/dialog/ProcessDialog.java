/*
 * Dialog that shows process_dialog_layout, using the emptry_dialog theme unless the caller passes
 * another theme.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.xc.hdscreen.isenplus.R;

public class ProcessDialog extends Dialog {

    public ProcessDialog(Context context) {
        this(context, R.style.emptry_dialog);
    }

    public ProcessDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.process_dialog_layout);
    }

}
