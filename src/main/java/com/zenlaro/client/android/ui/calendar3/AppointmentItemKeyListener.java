/*
 * Key listener on an AppointmentItemView. A space-key press (code 62) on a focused item sends the
 * appointment id to onSecondValueChanged, the same action as a click. Any space key-down is
 * consumed, even on an unfocused item, and all other keys return false.
 */
package com.zenlaro.client.android.ui.calendar3;

import android.view.KeyEvent;
import android.view.View;

final class AppointmentItemKeyListener implements View.OnKeyListener {
  final AppointmentItemView item;
  final AppointmentListView list;
  
  AppointmentItemKeyListener(AppointmentItemView item, AppointmentListView list) {
    this.item = item;
    this.list = list;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    int action = event.getAction();
    if (action == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
      case 62: // space key
        if (item.focused) {
          item.listener.onSecondValueChanged(item.appointmentId);
        }
        return true;
      default:
        break;
      }
    }
    return false;
  }
}
