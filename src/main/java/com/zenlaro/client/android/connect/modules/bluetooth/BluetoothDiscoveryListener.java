/*
 * Permission callback tied to one discovery object. A grant starts discovery. A denial sets the
 * owner's enabled flag and the static stopped flag, which the discovery thread polls.
 */
package com.zenlaro.client.android.connect.modules.bluetooth;

import com.zenlaro.client.android.permission.PermissionCallback;

public final class BluetoothDiscoveryListener implements PermissionCallback {
    final BluetoothDiscovery owner;

    public BluetoothDiscoveryListener(BluetoothDiscovery discovery) {
        owner = discovery;
    }

    /**
     * Notification that the Bluetooth permission has been granted.
     */
    @Override
    public final void onGranted() {
        this.owner.startDiscovery();
    }

    /**
     * Notification rejected.
     */
    @Override
    public final void onDenied() {
        owner.enabled = true;
        owner.stopped = true;
    }
}
