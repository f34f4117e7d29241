/*
 * Runnable that, when run, removes every compound drawable from the owning AutoSuggestEditText2 by
 * passing null for all four sides.
 */
package com.zenlaro.client.android.ui.commons.edittext;

final class DrawableClearRunnable implements Runnable {

  final AutoSuggestEditText2 owner;

  DrawableClearRunnable(AutoSuggestEditText2 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.setCompoundDrawables(null, null, null, null);
  }
}
