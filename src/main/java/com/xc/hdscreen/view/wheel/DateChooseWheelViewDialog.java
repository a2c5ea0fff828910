/*
 * Builds one Dialog and its views in the constructor, and each show reuses them. Cancel only
 * dismisses. Confirm reads both pickers, formats them, dismisses, and then calls the interface if
 * one was given.
 */
package com.xc.hdscreen.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.xc.hdscreen.isenplus.R;

import java.util.Locale;

/**
 * Dialog to pick a date and a time of day, starting at now. Confirm reports the choice as
 * "yyyy-MM-dd-HH-mm" to the DateChooseInterface and closes. The dialog has no long-time option,
 * so longTimeChecked is always false.
 */
public class DateChooseWheelViewDialog {

    public interface DateChooseInterface {
        void getDateTime(String time, boolean longTimeChecked);
    }

    private final Dialog dialog;
    private final TextView title;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateChooseWheelViewDialog(Context context, final DateChooseInterface dateChooseInterface) {
        dialog = new Dialog(context);
        // The title feature has to be requested before setContentView adds the content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_choose_dialog_layout);
        title = (TextView) dialog.findViewById(R.id.date_choose_title);
        datePicker = (DatePicker) dialog.findViewById(R.id.date_choose_date);
        timePicker = (TimePicker) dialog.findViewById(R.id.date_choose_time);
        // Shows hours 0 to 23, matching the hour field of the result.
        timePicker.setIs24HourView(true);
        dialog.findViewById(R.id.date_choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.date_choose_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months start at 0, hence the plus one. Locale.US keeps ASCII digits
                // and the zero padding; for example, month index 0 at 9:05 gives "-01-" and
                // "-09-05".
                String time = String.format(Locale.US, "%04d-%02d-%02d-%02d-%02d",
                        datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                dialog.dismiss();
                if (dateChooseInterface != null) {
                    dateChooseInterface.getDateTime(time, false);
                }
            }
        });
    }

    public void setDateDialogTitle(String text) {
        // Sets the title view taken from the dialog's layout.
        title.setText(text);
    }

    public void showDateChooseDialog() {
        dialog.show();
    }
}
