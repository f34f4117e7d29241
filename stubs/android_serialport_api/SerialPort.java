// Stand-in for the native serial port: the line is a loop-back or a TCP peer on this machine, named by the
// system property "serial.line" ("loopback" or "host:port"); with no setting the port cannot be opened.
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;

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
            PipedInputStream pipe = new PipedInputStream(65536);
            in = pipe;
            out = new PipedOutputStream(pipe);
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
}
