package com.zenlaro.client.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlaro.client.android.connection.service.ServiceStreamConnection;

/**
 * Receives the reply of a synchronous service call that ConnectModule started: the service
 * broadcasts on the call id with its JSON text or binary data, which becomes the connection's
 * input while ConnectModule waits for it.
 */
final class SyncResultReceiver extends BroadcastReceiver {
    private final ServiceStreamConnection connection;

    SyncResultReceiver(final ConnectModule module, final ServiceStreamConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        connection.bytes = intent.getByteArrayExtra("synchronousServiceCallBinaryData");
        connection.text = intent.getStringExtra("synchronousServiceCallJSONData");
    }
}
