// Stand-in for the native serial port: a loop-back or TCP peer on this machine named by the property "serial.line".
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** The line is "loopback" or "host:port"; with no setting the port cannot be opened. */
public class SerialPort {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        String line = System.getProperty("serial.line");
        if (line == null || line.isEmpty()) {
            throw new IOException("No serial line for " + device);
        }
        if (line.equals("loopback")) {
            socket = null;
            ByteQueue loop = new ByteQueue();
            in = loop.in;
            out = loop.out;
        } else {
            int colon = line.lastIndexOf(':');
            socket = new Socket(line.substring(0, colon), Integer.parseInt(line.substring(colon + 1)));
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** A loop-back line: what is written is read back, in order, from any thread. */
    private static final class ByteQueue {
        private final java.util.ArrayDeque<Byte> bytes = new java.util.ArrayDeque<>();

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                synchronized (bytes) {
                    while (bytes.isEmpty()) {
                        try {
                            bytes.wait();
                        } catch (InterruptedException e) {
                            throw new java.io.InterruptedIOException();
                        }
                    }
                    return bytes.poll() & 0xFF;
                }
            }

            @Override
            public int available() {
                synchronized (bytes) {
                    return bytes.size();
                }
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (bytes) {
                    bytes.add((byte) b);
                    bytes.notifyAll();
                }
            }
        };
    }
}
