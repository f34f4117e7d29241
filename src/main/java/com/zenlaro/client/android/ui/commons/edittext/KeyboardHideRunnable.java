/*
 * Runnable that, when run, asks KeyboardUtils to hide the soft keyboard for the owning
 * AutoSuggestEditText2, so the hide can be posted and done later.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class KeyboardHideRunnable implements Runnable {

  final AutoSuggestEditText2 owner;

  KeyboardHideRunnable(AutoSuggestEditText2 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    KeyboardUtils.hideKeyboardFor(owner);
  }
}
