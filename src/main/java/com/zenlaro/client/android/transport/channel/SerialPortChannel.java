/*
 * Talks to a serial device file through android_serialport_api. The constructor picks the first
 * entry in /dev whose name starts with a supported prefix and throws when none matches. open must
 * run before read or write: it opens the port at 9600 baud, wraps the output in an auto-flushing
 * PrintStream and discards input that is already waiting. read never blocks and returns -1 when no
 * byte is available. Write failures and read failures are rethrown as RuntimeException.
 */
package com.zenlaro.client.android.transport.channel;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

public final class SerialPortChannel implements SerialAdapter {

    /**
     * Matching is by prefix, so for example a device named "ttyACM0x" is accepted.
     */
    private final String[] supportedDevices = new String[]{ "rs232_dex0", "ttyACM0" };
    private File devicePath = null;
    private SerialPort serialPort;
    private InputStream input;
    private PrintStream output;

    public SerialPortChannel() throws Exception {
        File keypadDevices = new File("/dev");
        // listFiles gives null when /dev cannot be listed, and that case ends in the exception
        // below.
        File[] children = keypadDevices.listFiles();
        if (children != null) {
             FOR_LOOP:
            for (File device : children) {
                for (String supportedDevice : supportedDevices) {
                    if (device.getName().startsWith(supportedDevice)) {
                        devicePath = device;
                        // The labeled break leaves both loops at the first match, so the listing
                        // order decides which device is used.
                        break FOR_LOOP;
                    }
                }
            }
        }
        if (devicePath == null) {
            throw new Exception("No device found that matches a supported device: " + Arrays.toString(supportedDevices));
        }
    }

    @Override
    public void open() throws Exception {
        try {
            serialPort = new SerialPort(devicePath, 9600, 0);
            // With auto-flush on, each byte array written is flushed straight to the port.
            this.output = new PrintStream(this.serialPort.getOutputStream(), true);
            this.input = this.serialPort.getInputStream();
            if (this.input == null) {
                throw new Exception("Could not establish serial connection. InputStream could not be fetched.");
            } else {
                // discard any pending input
                while (this.input.available() > 0) {
                    this.input.read();
                }
            }

        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void close() throws Exception {
        // Each resource is checked for null, so close also works when open never ran or failed
        // partway; errors while closing the input are ignored.
        if (this.output != null) {
            this.output.close();
        }

        if (this.input != null) {
            try {
                this.input.close();
            } catch (Exception e) {
                // ignored
            }
        }

        if (this.serialPort != null) {
            this.serialPort.close();
        }
    }

    @Override
    public boolean isReady() {
        // Always false, unlike the EMDK channel.
        return false;
    }

    @Override
    public void write(byte[] inputBytes, int length) throws Exception {
        try {
            this.output.write(inputBytes, 0, length);
            // PrintStream does not throw on I/O errors and only sets an error flag, so checkError
            // is the only way a failed write is detected.
            if (this.output.checkError()) {
                throw new IOException("Serial write failed.");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int read() throws Exception {
        try {
            // Otherwise the result is one byte in 0..255 as returned by InputStream.read.
            return this.input.available() > 0 ? this.input.read() : -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
