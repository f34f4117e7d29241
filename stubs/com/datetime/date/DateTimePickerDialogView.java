// Stand-in for the date picker library's DateTimePickerDialogView: one dialog with a date and a time picker.
package com.datetime.date;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import com.zenlaro.client.android.ui.commons.picker.DateTimeSetListener;

public class DateTimePickerDialogView extends AlertDialog {
    /** strings and options style the original dialog; the platform pickers keep their own look. */
    public DateTimePickerDialogView(Context context, DateTimeSetListener listener, int year, int month, int day, int hour, int minute, boolean is24Hour, Object strings, Object options) {
        super(context);
        DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(year, month, day);
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24Hour);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (d, which) -> listener.onDateTimeChanged(datePicker, timePicker,
                datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute()));
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (d, which) -> cancel());
    }
}
