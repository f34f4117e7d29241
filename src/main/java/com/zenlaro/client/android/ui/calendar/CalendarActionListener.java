/*
 * Callback contract with four notifications: cancellation, and changes of position, field and
 * text.
 */
package com.zenlaro.client.android.ui.calendar;

public interface CalendarActionListener {
    void onCancelled();

    void onPositionChanged(int position);

    void onFieldChanged(int field);

    void onTextChanged(String text);
}
