/*
 * Key listener that ListViewBase attaches to each row; it turns D-pad center and space into a
 * click through KeyboardUtils.postClick.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.view.KeyEvent;
import android.view.View;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class ListKeyListener implements View.OnKeyListener {

  final ListViewBase owner;

  ListKeyListener(ListViewBase owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean eventHandled = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_SPACE:
        // Only the down event posts the click, so one press clicks once, but both down and up are
        // consumed. Other keys return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          KeyboardUtils.postClick(v);
        }
        eventHandled = true;
        break;
    }
    return eventHandled;
  }
}
