/*
 * Handles messages sent to the service: 1111 registers the sender's replyTo Messenger, 2222
 * unregisters it, and any other code is copied to every registered client, dropping clients whose
 * send throws RemoteException.
 */
package com.zenlaro.client.android.extevents;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

final class ServiceMessageHandler extends Handler {

    final ExternalEventListenerService service;

    ServiceMessageHandler(ExternalEventListenerService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1111:
                // add allows duplicates, so a client registered twice gets each broadcast twice,
                // and remove drops only the first match.
                service.clients.add(msg.replyTo);
                return;
            case 2222:
                service.clients.remove(msg.replyTo);
                return;
            default:
                // Walking from the end lets a failed client be removed by index without skipping
                // the next one.
                for (int i = service.clients.size() - 1; i >= 0; i--) {
                    try {
                        // Message.obtain(msg) gives each client its own copy rather than the
                        // message this handler is still processing.
                        service.clients.get(i).send(Message.obtain(msg));
                    } catch (RemoteException e) {
                        // the client is dead, remove it from list
                        service.clients.remove(i);
                    }
                }
        }
    }

}
