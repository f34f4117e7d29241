/*
 * Forwards each message whose what code is 1 to the target SearchEditText by calling
 * notifyValueChanged with the message object cast to String; messages with any other code are
 * dropped.
 */
package com.zenlaro.client.android.ui.table.widget.input;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    final SearchEditText target;

    MessageHandler(SearchEditText searchEditText) {
        super();
        this.target = searchEditText;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            target.notifyValueChanged((String) message.obj);
        }
    }
}
