/*
 * Callback pair reporting changes to a first and a second integer value.
 */
package com.zenlaro.client.android.ui.calendar;

public interface IntPickListener {
    void onFirstValueChanged(int value);

    void onSecondValueChanged(int value);
}
