/*
 * Collects nearby Bluetooth devices into foundDevices, keyed by address with the colons removed
 * and mapped to the device name. startDiscovery clears the map and registers the shared proxy
 * receiver for device-found and discovery-finished broadcasts. It then makes this object the
 * proxy's device callback and launches a DiscoveryThread that polls the static stopped flag.
 * stopDiscovery sets that flag, cancels any running adapter scan, drops the callback and the
 * receiver, and waits 1500 ms before releasing the thread reference. getInstance lazily creates
 * and returns one shared instance.
 */
package com.zenlaro.client.android.connect.modules.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.zenlaro.client.android.activities.listeners.BluetoothDeviceListener;
import com.zenlaro.client.android.app.ClientProxy;

import java.util.Hashtable;

public final class BluetoothDiscovery implements BluetoothDeviceListener {

    /**
     * Static and volatile so that the discovery thread, which loops on it, sees writes made from
     * other threads; adapter beside it is filled in by that thread.
     */
    public static volatile boolean stopped = false;    BluetoothAdapter adapter;
    private static BluetoothDiscovery instance = null;  // singleton
    private final int discoveryTimeout = 120000;
    /**
     * The discovery thread stops the scan once more than 120000 ms have passed since this start
     * time.
     */
    long startTime;
    public boolean enabled = false;
    private volatile Thread discoveryThread;
    public volatile Hashtable<String, String> foundDevices = new Hashtable();


    public static synchronized BluetoothDiscovery getInstance() {
        if (instance == null) {
            instance = new BluetoothDiscovery();
        }
        return instance;
    }


    /**
     * Starts the thread responsible for discovery.
     */
    public final synchronized void startDiscovery() {
        foundDevices.clear();
        startTime = System.currentTimeMillis();
        stopped = false;

        // register as callback to receive found devices
        ClientProxy proxy = ClientProxy.getInstance();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        proxy.host.registerReceiver(proxy.receiver, filter);
        proxy.imageCallback = this;

        discoveryThread = new DiscoveryThread(this);
        discoveryThread.start();
        try {
            Thread.currentThread();
            // Blocks the caller for 500 ms after the thread starts; an interrupt is ignored.
            Thread.sleep(500L);
        } catch (Exception _e) {
        }
    }

    /**
     * Stops discovery and (in case it was running) unsubscribes from
     * the found devices.
     */
    public final void stopDiscovery() {
        stopped = true;
        if ((this.adapter != null)) {
            if (this.adapter.isDiscovering()) {
                this.adapter.cancelDiscovery();
            }
        }

        ClientProxy proxy = ClientProxy.getInstance();
        // undo registration as callback to receive found devices
        if (proxy.imageCallback != null) {
            // Clears the callback only when it still points at this object, so a listener that
            // other code registered stays in place.
            if (proxy.imageCallback.equals(this)) {
                proxy.imageCallback = null;
            }
        }

        // unsubscribe receiver
        try {
            if (proxy.receiver != null)
                proxy.host.unregisterReceiver(proxy.receiver);
        } catch (Exception e) {
        }

        // wait before releasing the discovery thread
        try {
            Thread.currentThread();
            Thread.sleep(1500L);
        } catch (Exception _e) {
        }
        this.discoveryThread = null;
    }

    /**
     * BluetoothDeviceListener callback method
     */
    @Override
    public final void onDeviceFound(BluetoothDevice dev) {
        if (dev != null) {
            String addr = dev.getAddress();
            String name = dev.getName();
            if (addr != null && name != null) {
                new StringBuilder("onBluetoothDeviceFound: ").append(addr.replace(":", "")).append(dev.getName()).toString();
                // A device with a null address or name is skipped; finding the same address again
                // overwrites its entry.
                foundDevices.put(addr.replace(":", ""), dev.getName());
            }
        }
    }

    /**
     * Stops the discovery.
     */
    @Override
    public final void onDiscoveryStarted() {
        this.stopDiscovery();
    }
}
