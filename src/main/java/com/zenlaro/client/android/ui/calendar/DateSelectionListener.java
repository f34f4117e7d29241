/*
 * Receiver for DatePickerView's previous and next taps and for each picked date.
 */
package com.zenlaro.client.android.ui.calendar;

import android.view.View;

import java.util.Date;

public interface DateSelectionListener {
    void onPreviousClicked(View view);

    void onDateSelected(Date date);

    void onNextClicked(View view);
}
