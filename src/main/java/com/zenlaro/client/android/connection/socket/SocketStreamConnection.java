/*
 * Wraps a TCP socket as a StreamConnection. The constructor only parses host and port from a
 * socket url and keeps the parameter table; the socket itself is assigned to the public field by
 * other code. Stream access and close depend on that field, so the stream getters throw
 * IOException until it is set, and close does nothing while it is null. applyParameters maps named
 * option strings onto socket options and needs the socket to exist first.
 */
package com.zenlaro.client.android.connection.socket;

import com.zenlaro.client.android.connect.modules.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SocketStreamConnection implements StreamConnection {

    public final String host;
    public final int port;
    public final Hashtable parameters;

    /**
     * Stays null until assigned from outside; nothing in this class opens it.
     */
    public Socket socket;

    public SocketStreamConnection(String url, Hashtable parameters) throws Exception {

        try {
            // Host starts after the "socket://" prefix, the port follows the last colon
            int indexOfColon = url.lastIndexOf(":");
            // The host is everything from index 9 up to the last colon, so colons inside the host
            // part are kept; for a url whose text after the prefix is myhost:5000, host is myhost
            // and port is 5000.
            this.host = url.substring(9, indexOfColon);
            // A missing colon gives index -1, and a non-numeric port fails parseInt; both, like
            // any other parse error, end up as the generic Exception below.
            this.port = Integer.parseInt(url.substring(indexOfColon + 1, url.length()));
        } catch (Exception e) {
            throw new Exception("Invalid format for socket Url!");
        }

        // Only stored; the constructor applies none of these to a socket.
        this.parameters = parameters;
    }


    @Override
    public void close() throws IOException {

        try {
            // A connection whose socket was never set closes without error.
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception e) {
            // Any failure from the socket is rethrown as IOException carrying only its message.
            throw new IOException("Could not close socket: " + e.getMessage());
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.socket == null) {
            throw new IOException("No socket connection. InputStream is null");
        }
        return this.socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (this.socket == null) {
            throw new IOException("No socket connection. OutputStream is null");
        }
        return this.socket.getOutputStream();
    }

    @SuppressWarnings("rawtypes")
    public final void applyParameters(Hashtable parameters) throws Exception {
        Enumeration keys = parameters.keys();

        while (keys.hasMoreElements()) {
            final String parameterName = (String) keys.nextElement();
            final int parameterValue = Integer.parseInt((String) parameters.get(parameterName));

            try {

                if (parameterName.equalsIgnoreCase("KeepAlive")) {

                    // Only the value 1 enables keep-alive; 0, 2 or any other number disables it.
                    if (parameterValue == 1) {
                        this.socket.setKeepAlive(true);
                    } else {
                        this.socket.setKeepAlive(false);
                    }

                } else if (parameterName.equalsIgnoreCase("LingerState")) {
                    // Linger is always switched on here, and the value is passed straight to
                    // setSoLinger as the linger time.
                    this.socket.setSoLinger(true, parameterValue);
                } else if (parameterName.equalsIgnoreCase("NoDelay")) {
                    if (parameterValue == 1) {
                        this.socket.setTcpNoDelay(true);
                    } else {
                        this.socket.setTcpNoDelay(false);
                    }
                } else if (parameterName.equalsIgnoreCase("ReceiveBufferSize")) {
                    this.socket.setReceiveBufferSize(parameterValue);
                } else if (parameterName.equalsIgnoreCase("SendBufferSize")) {
                    this.socket.setSendBufferSize(parameterValue);
                } else if (parameterName.equalsIgnoreCase("ReceiveTimeout")) {
                    this.socket.setSoTimeout(parameterValue);
                } else if (parameterName.equalsIgnoreCase("SendTimeout")) {
                    this.socket.setSoTimeout(parameterValue);
                } else if (parameterName.equalsIgnoreCase("TrafficClass")) {
                    this.socket.setTrafficClass(parameterValue);
                }
            } catch (Exception e) {
                // Also raised when the socket is still null, since the NullPointerException is
                // caught here; options handled earlier in the enumeration stay applied.
                throw new IllegalArgumentException("Error trying to set connection parameter " + parameterName + " with value " + parameterValue);
            }
        }
    }
}
