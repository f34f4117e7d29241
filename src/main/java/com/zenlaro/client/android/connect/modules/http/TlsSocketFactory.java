/*
 * SSL socket factory that wraps the factory of a default-initialised TLS context. On every socket
 * it creates, it enables only the supported protocols whose names do not start with SSL. Each
 * createSocket overload delegates unchanged and passes its result through
 * enableSupportedProtocols. Cipher suite queries go straight to the delegate.
 */
package com.zenlaro.client.android.connect.modules.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
* For API <= 20
*/
public final class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make the context use the platform's default key managers, trust managers
        // and random source.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableSupportedProtocols(this.delegate.createSocket(s, host, port, autoClose));
    }

    public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableSupportedProtocols(this.delegate.createSocket(host, port));
    }

    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableSupportedProtocols(this.delegate.createSocket(host, port, localHost, localPort));
    }

    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return enableSupportedProtocols(this.delegate.createSocket(host, port));
    }

    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableSupportedProtocols(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * The unconnected socket also gets the protocol list, so it applies when the socket connects
     * later.
     */
    public final Socket createSocket() throws IOException {
        return enableSupportedProtocols(this.delegate.createSocket());
    }

    // enables all TLS protocol versions the socket supports
    private static Socket enableSupportedProtocols(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            // For example, supported SSLv3, TLSv1, TLSv1.1 and TLSv1.2 yield TLSv1, TLSv1.1 and
            // TLSv1.2, which become the enabled list.
            String[] protocols = tlsProtocols(((SSLSocket) socket).getSupportedProtocols());
            // With an empty result the socket keeps its default protocols instead of being left
            // with none.
            if (protocols.length > 0) {
                // The changes go into this parameter object and take effect only when it is set
                // back on the socket.
                SSLParameters params = ((SSLSocket) socket).getSSLParameters();
                params.setProtocols(protocols);
                ((SSLSocket) socket).setSSLParameters(params);
            }
        }
        return socket;
    }

    private static String[] tlsProtocols(String[] supported) {
        List<String> result = new ArrayList<String>();
        if (supported != null) {
            for (String protocol : supported) {
                // The prefix test is case-sensitive, and null entries are dropped.
                if (protocol != null && !protocol.startsWith("SSL")) {
                    result.add(protocol);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

}
