/*
 * Runnable posted by DatePickerView.setDateText that, on the UI thread, sets and redraws the label
 * text and stores the matching date as selectedDate, keeping the two in step.
 */
package com.zenlaro.client.android.ui.calendar;

import java.util.Date;

final class DateTextUpdater implements Runnable {
    final DatePickerView owner;
    final String text;
    final Date date;

    DateTextUpdater(DatePickerView owner, String text, Date date) {
        this.owner = owner;
        this.text = text;
        this.date = date;
    }

    @Override
    public final void run() {
        this.owner.dateText.setText(this.text);
        this.owner.dateText.invalidate();
        this.owner.selectedDate = this.date;
    }
}
