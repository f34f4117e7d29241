/*
 * Turns D-pad key presses into week navigation on the owning CalendarView2: right moves to the
 * next week and left to the previous one. Only ACTION_DOWN is acted on, so a press and its release
 * move one week, not two. Any other key is left unconsumed.
 */
package com.zenlaro.client.android.ui.calendar4;

import android.view.KeyEvent;
import android.view.View;

final class CalendarKeyListener implements View.OnKeyListener {
    final CalendarView2 calendarView;

    CalendarKeyListener(CalendarView2 calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.calendarView.onNextClicked(v);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.calendarView.onPreviousClicked(v);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
