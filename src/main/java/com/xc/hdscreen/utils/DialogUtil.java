/*
 * Builds and shows an AlertDialog with a title, a message and one button that only dismisses it.
 */
package com.xc.hdscreen.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple alert dialogs.
 */
public class DialogUtil {

    /** Shows a message with one button that closes it. */
    public static void showDialogWithPositivBnt(String title, String msg, String positive, Context context) {
        // The dialog is shown as soon as it is built, so the context has to be one that can show a
        // window, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
