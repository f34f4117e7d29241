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
    // Only code 1 hides the suggestions; every other message code is ignored.
    if (msg.what == 1) {
      owner.setSuggestionsVisible(false);
    }
  }
}
