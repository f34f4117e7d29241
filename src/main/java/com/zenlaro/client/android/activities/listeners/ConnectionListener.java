/*
 * Declares callbacks for a device connection, reported with either a device type or a boolean
 * result, for connection-state changes, and for received data tagged with a format string.
 */
package com.zenlaro.client.android.activities.listeners;

public interface ConnectionListener {
    public void onConnect(String deviceIdentifier, String deviceName, int deviceType);

    public void onConnect(String deviceIdentifier, String deviceName, boolean result);

    public void onStateChanged(boolean connected);

    public void onData(byte[] data, String format);
}
