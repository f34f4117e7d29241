/*
 * Bound service that hands every binding client the same Messenger, backed by one
 * ServiceMessageHandler that keeps the registered clients in the clients list.
 */
package com.zenlaro.client.android.extevents;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import java.util.ArrayList;

public class ExternalEventListenerService extends Service {

    /**
     * ServiceMessageHandler fills and drains this list as clients register, unregister or fail.
     */
    ArrayList<Messenger> clients = new ArrayList<Messenger>();
    private Handler handler = new ServiceMessageHandler(this);
    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        // The Messenger is created on the first bind with double-checked locking, so concurrent
        // binds still share one Messenger.
        if (messenger == null) {
            synchronized (this) {
                if (messenger == null) {
                    messenger = new Messenger(handler);
                }
            }
        }
        return messenger.getBinder();
    }

}
