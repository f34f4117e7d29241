/*
 * Common contract for the Bluetooth, file and HTTP connections: callers get input and output
 * streams, then close the connection.
 */
package com.zenlaro.client.android.connect.modules;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void close() throws IOException;

}
