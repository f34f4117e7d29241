/*
 * Declares callbacks for the start of a Bluetooth discovery and for each device found.
 */
package com.zenlaro.client.android.activities.listeners;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceListener {
    public void onDiscoveryStarted();
    public void onDeviceFound(BluetoothDevice device);
}
