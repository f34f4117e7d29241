/*
 * Binds the activity to a messenger-based service. On connect it wraps the binder in a Messenger,
 * marks the binding live and sends a 1111 message whose replyTo is the activity's callback
 * messenger. On disconnect it clears the flag and sends a 2222 message through the same Messenger.
 */
package com.zenlaro.client.android.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class MessengerServiceConnection implements ServiceConnection {
    final AbstractMainActivity activity;

    MessengerServiceConnection(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        AbstractMainActivity.logTag.concat("onServiceConnected className=".concat(className.toString().concat(" service=").concat(String.valueOf(service))));
        this.activity.replyMessenger = new Messenger(service);
        // ReplyHandler forwards requests to the session only while this flag is true.
        this.activity.messengerBound = true;
        try {
            Message rm = Message.obtain(null, 1111);
            rm.replyTo = this.activity.serviceMessengerCallback;
            this.activity.replyMessenger.send(rm);
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.messengerBound = false;
        try {
            Message commandMessage = Message.obtain(null, 2222);
            commandMessage.replyTo = this.activity.serviceMessengerCallback;
            // Reuses the Messenger stored at connect time; a RemoteException from either send is
            // swallowed.
            this.activity.replyMessenger.send(commandMessage);
        } catch (RemoteException e) {
        }
    }
}
