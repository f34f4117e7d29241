/*
 * Focus listener for grid cells that redraws a cell through GridViewContainer.updateIconState.
 * Losing focus passes true and gaining focus passes false, so a focused cell gets the
 * unselectedIcon background.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.view.View;

final class GridFocusListener implements View.OnFocusChangeListener {

  final GridViewContainer owner;

  GridFocusListener(GridViewContainer owner) {
    this.owner = owner;
  }

  @Override
  public final void onFocusChange(View cellView, boolean hasFocus) {
    if (!hasFocus) {
      owner.updateIconState(cellView, true);
    } else {
      owner.updateIconState(cellView, false);
    }
  }
}
