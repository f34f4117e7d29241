/*
 * Focus listener for an IconTextListView row. In touch mode, gaining focus counts as a tap: it
 * plays the click sound and reports the row's id and tag. Otherwise gaining focus only marks the
 * row selected, and losing focus always clears the selection.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.view.View;
import android.widget.LinearLayout;

final class ListFocusListener implements View.OnFocusChangeListener {

  final IconTextListView owner;
  final LinearLayout itemLayout;

  ListFocusListener(IconTextListView owner, LinearLayout itemLayout) {
    this.owner = owner;
    this.itemLayout = itemLayout;
  }

  @Override
  public final void onFocusChange(View notifierView, boolean focused) {
    if (focused) {
      if (notifierView.isInTouchMode()) {
        owner.playSoundEffect(android.view.SoundEffectConstants.CLICK);
        owner.itemListener.onAction(notifierView.getId(), notifierView.getTag());
      } else {
        itemLayout.setSelected(true);
      }
    } else {
      itemLayout.setSelected(false);
    }
  }
}
