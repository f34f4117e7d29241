/*
 * Forwards Bluetooth discovery broadcasts to the owning ClientProxy's imageCallback. A found
 * device is passed on through onDeviceFound, and a discovery-finished broadcast calls
 * onDiscoveryStarted. Both paths do nothing when imageCallback is null at the moment the broadcast
 * arrives.
 */
package com.zenlaro.client.android.app;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    /**
     * imageCallback and serverConfig are read through this reference each time a broadcast
     * arrives, so they can change after registration.
     */
    final ClientProxy owner;

    BluetoothDiscoveryReceiver(ClientProxy client) {
        owner = client;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.bluetooth.device.action.FOUND")) {
            // The device comes from the standard BluetoothDevice extra that accompanies the found
            // action.
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (owner.imageCallback != null) {
                owner.imageCallback.onDeviceFound(device);
            }

            if (owner.serverConfig != null) {
                (new StringBuilder()).append("---------------------- FOUND BT DEVICE - ").append(device.getName());
            }
        } else if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED") && owner.imageCallback != null) {
            owner.imageCallback.onDiscoveryStarted();
        }
    }
}
