/*
 * Key listener for grid cells that turns D-pad center and space into a click by posting a
 * GridClickRunnable to run on the cell 200 ms later.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.view.KeyEvent;
import android.view.View;

final class GridKeyListener implements View.OnKeyListener {

  final GridViewContainer owner;

  GridKeyListener(GridViewContainer owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean eventHandeled = false;

    switch (keyCode) {
      //क्लिक इवेंट
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_SPACE:
        // Both key codes are reported as handled. Every other key returns false, so the view's
        // default key handling still runs for it.
        v.postDelayed(new GridClickRunnable(this, v), 200);
        eventHandeled = true;
        break;
      default:
    }

    return eventHandeled;
  }
}
