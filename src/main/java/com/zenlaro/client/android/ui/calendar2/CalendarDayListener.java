/*
 * Callback for a tapped appointment; state is true when already selected.
 */
package com.zenlaro.client.android.ui.calendar2;

public interface CalendarDayListener {
    void onSelectionChanged(int appointmentId, boolean state);
}
