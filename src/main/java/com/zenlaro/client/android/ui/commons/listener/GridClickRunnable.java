/*
 * Runnable that performs a click on the stored view. GridKeyListener posts it with a delay so that
 * a key press on a grid cell acts like a tap.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.view.View;

final class GridClickRunnable implements Runnable {

  final GridKeyListener keyListener;
  final View view;

  GridClickRunnable(GridKeyListener keyListener, View view) {
    this.keyListener = keyListener;
    this.view = view;
  }

  @Override
  public final void run() {
    view.performClick();
  }
}
