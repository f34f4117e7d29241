/*
 * Resets the enabler's result and registers the enabler as the proxy's scan callback. It then
 * starts the system enable-Bluetooth activity and sleeps in 100 ms steps until resultReceived is
 * set.
 */
package com.zenlaro.client.android.connect.modules.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.zenlaro.client.android.app.ClientProxy;

final class EnableRequestThread extends Thread {

    final BluetoothEnabler owner;

    EnableRequestThread(BluetoothEnabler enabler) {
        owner = enabler;
    }

    public final void run() {
        owner.resultReceived = false;
        owner.requestTime = System.currentTimeMillis();
        owner.enabled = false;

        ClientProxy proxy = ClientProxy.getInstance();
        proxy.scanCallback = owner;

        // user is asked to enable bluetooth

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        proxy.host.startActivityForResult(intent, 2);
        proxy.scannerStarted = true;
        // There is no timeout: the thread keeps waiting for as long as no answer arrives, and an
        // interrupt is ignored.
        while (!owner.resultReceived) {
            // wait and retry
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
    }
}
