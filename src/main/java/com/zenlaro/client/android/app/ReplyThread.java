/*
 * Performs one external request on its own thread. It dispatches event 247 to the given target
 * through the session's event handler, wrapping the request in a Value. It then sends the returned
 * int to replyTo as arg2 of a message that echoes the original what and arg1.
 */
package com.zenlaro.client.android.app;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bridelin.zenlaro.client.event.ExternalEventData;
import com.bridelin.zenlaro.client.event.Value;

final class ReplyThread extends Thread {
    final ReplyHandler handler;
    final int clientId;
    final ExternalEventData request;
    final long messageId;
    final int arg1;
    final Messenger replyTo;

    ReplyThread(ReplyHandler handler, int clientId, ExternalEventData request, long messageId, int arg1, Messenger replyTo) {
        this.handler = handler;
        this.clientId = clientId;
        this.request = request;
        this.messageId = messageId;
        this.arg1 = arg1;
        this.replyTo = replyTo;
    }

    @Override
    public final void run() {
        // appSession must already exist, since it is created by StartupThread; clientId is the
        // progress controller's target id taken by ReplyHandler.
        int response = this.handler.activity.appSession.core.eventHandler.perform(this.clientId, 247, new Value(this.request));
        Message reply = Message.obtain(null, (int) this.messageId, this.arg1, response);
        try {
            new StringBuilder("Send reply message to sender. msg=").append(reply);
            this.replyTo.send(reply);
        } catch (RemoteException e) {
            new StringBuilder("Error on sending reply message: ").append(e.getMessage());
        }
    }
}
