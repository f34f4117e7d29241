/*
 * Runnable that sets the soft input mode of the host activity's window twice in a row, first to 16
 * and then to 32.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import com.zenlaro.client.android.app.ClientProxy;

final class SoftInputModeRunnable implements Runnable {

  final AutoSuggestEditText2 owner;

  SoftInputModeRunnable(AutoSuggestEditText2 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    ClientProxy.getInstance().host.getWindow().setSoftInputMode(16);
    // Each setSoftInputMode call replaces the previous mode, so the window ends up with 32.
    ClientProxy.getInstance().host.getWindow().setSoftInputMode(32);
  }
}
