/*
 * Callbacks a day cell raises, split by whether its day is in the displayed month.
 */
package com.zenlaro.client.android.ui.calendar3;

public interface DayClickListener {
    void onDayClicked(int row, int col);
    void onOutsideDayClicked(int row, int col);
}
