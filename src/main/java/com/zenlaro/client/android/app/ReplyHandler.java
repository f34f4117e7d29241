/*
 * Turns each incoming request message into ExternalEventData built from what (as a long id), arg1,
 * arg2 cut to a byte, and an optional JSON string. While the messenger service is bound and a
 * progress controller exists, a ReplyThread performs the request and replies. Otherwise the sender
 * is answered at once with -3 in arg2.
 */
package com.zenlaro.client.android.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bridelin.zenlaro.client.event.ExternalEventData;
import com.bridelin.util.StringUtils2;

final class ReplyHandler extends Handler {
    final AbstractMainActivity activity;

    ReplyHandler(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        new StringBuilder(" msg=").append(msg);
        long _messageId = (long) msg.what;
        int _messageCId = msg.arg1;
        // Only the low 8 bits survive, e.g. arg2 = 300 becomes 300 - 256 = 44.
        byte _moveletId = (byte) msg.arg2;
        Bundle bundle = msg.getData();
        String json = null;
        if (bundle != null) {
            if (bundle.containsKey("json")) {
                // A lowercase "json" key wins; the uppercase "JSON" key can only be read when the
                // lowercase one is absent.
                json = bundle.getString("json");
            } else if (StringUtils2.isBlank((String) null)) {
                if (bundle != null && bundle.containsKey("JSON")) {
                    json = bundle.getString("JSON");
                }
            }
        }
        ExternalEventData data = new ExternalEventData(_messageId, _messageCId, _moveletId, json);

        Messenger replyTo = msg.replyTo;
        new StringBuilder(" replyTo=").append(msg.replyTo);

        if (this.activity.messengerBound && this.activity.progressController != null) {
            int targetId = this.activity.progressController.targetId;
            // The session call runs on a new thread, so this handler's thread doesn't wait for it.
            Thread thread = new ReplyThread(this, targetId, data, _messageId, _messageCId, replyTo);
            thread.start();
        } else {
            // The immediate reply echoes what and arg1, with -3 as arg2.
            Message reply = Message.obtain(null, (int) _messageId, _messageCId, -3);
            try {
                new StringBuilder("Send reply message to sender. msg=").append(reply);
                replyTo.send(reply);
            } catch (RemoteException e) {
                new StringBuilder("Error on sending reply message: ").append(e.getMessage());
            }
        }
    }
}
