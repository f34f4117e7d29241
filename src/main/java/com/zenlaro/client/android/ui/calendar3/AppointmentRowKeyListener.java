/*
 * Key listener attached to an appointment's title row. It consumes no keys and always returns
 * false, so every event continues to the row's normal key handling.
 */
package com.zenlaro.client.android.ui.calendar3;

import android.view.KeyEvent;
import android.view.View;

final class AppointmentRowKeyListener implements View.OnKeyListener {
  final AppointmentItemView item;
  final AppointmentListView list;
  
  AppointmentRowKeyListener(AppointmentItemView item, AppointmentListView list) {
    this.item = item;
    this.list = list;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    return false;
  }
}
