/*
 * Singleton that asks the user to switch Bluetooth on. requestEnable starts an
 * EnableRequestThread, and onStateChanged records the answer in two volatile flags. The waiting
 * threads poll those flags until resultReceived turns true.
 */
package com.zenlaro.client.android.connect.modules.bluetooth;

import com.zenlaro.client.android.activities.listeners.BooleanListener;

public final class BluetoothEnabler implements BooleanListener {
    /**
     * Set by the request thread to the time the enable request began.
     */
    long requestTime;
    public volatile boolean resultReceived = false;
    public volatile boolean enabled = false;
    private static BluetoothEnabler instance = null;
    private volatile Thread enableThread;

    private BluetoothEnabler() {
    }

    public static synchronized BluetoothEnabler getInstance() {
        if (instance == null) {
            instance = new BluetoothEnabler();
        }
        return instance;
    }

    /**
     * Start a thread that requests enable of Bluetooth.
     */
    public final synchronized void requestEnable() {
        enableThread = new EnableRequestThread(this);
        enableThread.start();
    }

    /**
     * We receive the response whether the users enabled bluetooth.
     */
    @Override
    public final void onStateChanged(boolean enabled) {
        resultReceived = true;
        this.enabled = enabled;
    }
}
