package com.zenlaro.client.android.ui.commons.edittext;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards a single message code to the owning AutoSuggestEditText2. The no-argument Handler
 * constructor binds to the creating thread's Looper, so it must be built on a thread that has one.
 */
final class SoftInputHandler extends Handler {

  final AutoSuggestEditText2 owner;

  SoftInputHandler(AutoSuggestEditText2 owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg) {
    // Code 1 is posted once typing pauses: the field revalidates live (not a screen validation).
    if (msg.what == 1) {
      owner.validate2(false);
    }
  }
}
