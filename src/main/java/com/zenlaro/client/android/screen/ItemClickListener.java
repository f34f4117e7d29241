/*
 * Click listener that passes the clicked view's id to OptionScreen.onAction with null user data;
 * onBind sets each row's id to its legend index.
 */
package com.zenlaro.client.android.screen;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
  final OptionScreen screen;


  ItemClickListener(final OptionScreen client) {
    screen = client;
  }


  @Override
  public void onClick(final View v) {
    screen.onAction(v.getId(), null);
  }
}
