/*
 * Runnable that dismisses the picker dialogs of the day, month and week calendar views held by a
 * CalendarScreenView, so that none of them stays open.
 */
package com.zenlaro.client.android.screens;

import com.zenlaro.client.android.ui.calendar2.MonthCalendarView;
import com.zenlaro.client.android.ui.calendar3.CalendarMonthView;
import com.zenlaro.client.android.ui.calendar4.CalendarView2;

final class DialogsCancelRunnable implements Runnable {
    /**
     * The three views are read from this screen on every run, not captured at construction, so
     * views replaced later are still reached.
     */
    final CalendarScreenView dialogs;

    DialogsCancelRunnable(CalendarScreenView calendarScreenView) {
        this.dialogs = calendarScreenView;
    }

    @Override
    public final void run() {
        // The three views must be non-null. Each one's picker dialog, when showing, is dismissed
        // independently.
        MonthCalendarView dayView = this.dialogs.dayView;
        dayView.pickerView.dismissDialogIfShowing();
        CalendarMonthView monthView = this.dialogs.monthView;
        monthView.pickerView.dismissDialogIfShowing();
        CalendarView2 weekView = this.dialogs.weekView;
        weekView.pickerView.dismissDialogIfShowing();
    }
}
