/*
 * Maps d-pad presses on MonthCalendarView to day navigation: right moves to the next day and left
 * to the previous one. Only ACTION_DOWN triggers a move and is consumed. Key-up events and all
 * other keys return false and fall through to default handling.
 */
package com.zenlaro.client.android.ui.calendar2;

import android.view.KeyEvent;
import android.view.View;

final class MonthDayKeyListener implements View.OnKeyListener {
  
  final MonthCalendarView calendar;
  
  MonthDayKeyListener(MonthCalendarView calendar) {
    this.calendar = calendar;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    int action = event.getAction();
    int kCode = event.getKeyCode();
    switch (kCode) {
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      if (action == KeyEvent.ACTION_DOWN) {
        calendar.onNextClicked(v);
        return true;
      }
      break;
    case KeyEvent.KEYCODE_DPAD_LEFT:
      if (action == KeyEvent.ACTION_DOWN) {
        calendar.onPreviousClicked(v);
        return true;
      }
      break;
    default:
      break;
    }    
    return false;
  }
}
