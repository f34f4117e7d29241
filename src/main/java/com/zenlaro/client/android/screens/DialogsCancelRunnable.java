package com.zenlaro.client.android.screens;

import com.zenlaro.client.android.ui.calendar.day.DayCalendarView;
import com.zenlaro.client.android.ui.calendar2.MonthCalendarView;
import com.zenlaro.client.android.ui.calendar.week.WeekCalendarView;

/**
 * Cancels whatever dialog is open in the day, month and week calendar views.
 */
final class DialogsCancelRunnable implements Runnable {
    final CalendarScreenView dialogs;

    DialogsCancelRunnable(CalendarScreenView calendarScreenView) {
        this.dialogs = calendarScreenView;
    }

    @Override
    public final void run() {
        // The three views must be non-null. Only their active dialogs may be null, and each is
        // cancelled independently.
        DayCalendarView dayView = this.dialogs.dayView;
        if (dayView.activeDialog != null) {
            dayView.activeDialog.cancel();
        }
        MonthCalendarView monthView = this.dialogs.monthView;
        if (monthView.activeDialog != null) {
            monthView.activeDialog.cancel();
        }
        WeekCalendarView weekView = this.dialogs.weekView;
        if (weekView.activeDialog != null) {
            weekView.activeDialog.cancel();
        }
    }
}
