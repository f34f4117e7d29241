/*
 * Wraps a Bluetooth socket to a remote device behind the stream contract. The device is looked up
 * by address on the given adapter. The constructor only resolves that device and a close delay.
 * The public socket field must be set before either stream getter is used, otherwise the getters
 * throw. Closing flushes the output, waits the delay, then closes and clears the socket.
 */
package com.zenlaro.client.android.connect.modules.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenlaro.client.android.connect.modules.StreamConnection;
import com.zenlaro.client.android.util.Sleeper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class BluetoothConnection implements StreamConnection {

    public BluetoothSocket socket = null;
    public BluetoothAdapter adapter = null;
    public BluetoothDevice device = null;
    /**
     * Milliseconds that close() sleeps between flushing and closing the socket; taken from the
     * optional closeDelay Long entry in params, otherwise 2000.
     */
    private long closeDelay;

    public BluetoothConnection(BluetoothAdapter adapter, String address, Hashtable params) {
        this.adapter = adapter;
        device = this.adapter.getRemoteDevice(address);
        // get the close delay from config or set default
        if (params != null) {
            try {
                new StringBuilder("params contains key closeDelay=").append(params.containsKey("closeDelay")).toString();
                // A value that is not a Long throws ClassCastException, which the empty catch
                // swallows, so the default applies; a present Long returns early and skips the
                // default.
                Long delay = (Long) params.get("closeDelay");
                if (delay != null) {
                    this.closeDelay = delay.longValue();
                    return;
                }
            } catch (Exception e) {
            }
        }
        this.closeDelay = 2000L; // default if not provided
        new StringBuilder("bluetoothCloseDelay=").append(this.closeDelay).toString();
    }

    public final void close() throws IOException {
        try {
            if (this.socket != null) {
                this.socket.getOutputStream().flush();
                Sleeper.sleep(this.closeDelay);
                this.socket.close();
            }
            return;
        } catch (IOException ioe) {
            try {
                if (this.socket != null)
                    this.socket.close();
            } catch (IOException ignored) {
            }
            throw ioe;
        } finally {
            // Runs on every path, so after close() both getters throw even when closing failed.
            this.socket = null;
        }
    }

    public final InputStream getInputStream() throws IOException {
        if (this.socket == null)
            throw new IOException("No socket connection. InputStream is null");
        return this.socket.getInputStream();
    }

    public final OutputStream getOutputStream() throws IOException {
        if (this.socket == null)
            throw new IOException("No socket connection. OutputStream is null");
        return this.socket.getOutputStream();
    }
}
