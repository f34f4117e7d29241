package com.zenlaro.client.android.connect.modules.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Runs discovery off the caller's thread. It gets the adapter, asks to enable Bluetooth if needed,
 * then polls until stopped or until 120000 ms after startTime.
 */
final class DiscoveryThread extends Thread {
    final BluetoothDiscovery owner;

    DiscoveryThread(BluetoothDiscovery discovery) {
        owner = discovery;
    }

    public final void run() {
        // getDefaultAdapter returns null on devices without Bluetooth; discovery then ends at
        // once.
        owner.adapter = BluetoothAdapter.getDefaultAdapter();
        if (owner.adapter == null) {
            owner.stopDiscovery();
        } else {
            if (!owner.adapter.isEnabled()) {
                BluetoothEnabler enabler = BluetoothEnabler.getInstance();
                enabler.resultReceived = false;
                enabler.requestEnable();

                // enabler is resolved in another thread
                while (!enabler.resultReceived) {
                }

                // return if bluetooth was not enabled
                if (!enabler.enabled) {
                    BluetoothDiscovery.stopped = true;
                    return;
                }
            }

            // try to start discovery
            if (owner.adapter.startDiscovery()) {

                // wait until discovery is stopped
                while (!BluetoothDiscovery.stopped) {
                    if (System.currentTimeMillis() - owner.startTime > 120000L) {
                        // stopDiscovery sets stopped, so the loop exits on the next check.
                        owner.stopDiscovery(); // timeout, mark as finished
                    }
                    // wait and retry
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                }
                BluetoothDiscovery.stopped = true;
                return;
            }

            // discovery could not be started
            owner.stopDiscovery();
        }
    }
}
