/*
 * Callback through which the combined date-time dialog reports a picked date and time.
 */
package com.zenlaro.client.android.ui.commons.picker;

import android.widget.DatePicker;
import android.widget.TimePicker;

public interface DateTimeSetListener {
    void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute);
}
