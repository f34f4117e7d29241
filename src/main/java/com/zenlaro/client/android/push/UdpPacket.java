/*
 * Datagram to send: destination host name, payload bytes, and a port always set to 31338,
 * independent of the local listening port.
 */
package com.zenlaro.client.android.push;

public final class UdpPacket {
    final PushListenerService service;

    final String host;
    final int port;
    final byte[] payload;

    public UdpPacket(final PushListenerService service, final String host, final byte[] payload) {
        this.service = service;
        this.host = host;

        // Fixed server port
        this.port = 31338;
        this.payload = payload;
    }
}
