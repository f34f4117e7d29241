// Stand-in for the EMDK serial port: the line on this machine that android_serialport_api.SerialPort opens.
package com.symbol.emdk.serialcomm;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

public class SerialComm {
    private SerialPort port;

    public void enable() throws SerialCommException {
        if (port == null) {
            try {
                port = new SerialPort(new File("/dev/ttyS0"), 9600, 0);
            } catch (IOException e) {
                throw new SerialCommException("enable failed", e);
            }
        }
    }

    public boolean isEnabled() {
        return port != null;
    }

    public void disable() {
        if (port != null) {
            port.close();
            port = null;
        }
    }

    public void write(byte[] data, int length) throws SerialCommException {
        try {
            port.getOutputStream().write(data, 0, length);
            port.getOutputStream().flush();
        } catch (IOException | NullPointerException e) {
            throw new SerialCommException("write failed", e);
        }
    }

    /** The bytes that arrive within timeoutMs, or null when none do. */
    public byte[] read(int timeoutMs) throws SerialCommException {
        try {
            long end = System.currentTimeMillis() + timeoutMs;
            while (port.getInputStream().available() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(1);
            }
            int n = port.getInputStream().available();
            if (n == 0) {
                return null;
            }
            byte[] data = new byte[n];
            return java.util.Arrays.copyOf(data, port.getInputStream().read(data));
        } catch (IOException | InterruptedException | NullPointerException e) {
            throw new SerialCommException("read failed", e);
        }
    }
}
