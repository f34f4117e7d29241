/*
 * Sends prepared UdpPackets off the main thread, through the socket the service listens on,
 * resolving each packet's host by name first.
 */
package com.zenlaro.client.android.push;

import android.os.AsyncTask;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class SendTask extends AsyncTask<UdpPacket, Void, Void> {

    final PushListenerService service;
    private final DatagramSocket socket;

    public SendTask(final PushListenerService service, final DatagramSocket socket) {
        this.service = service;
        this.socket = socket;
    }

    @Override
    protected Void doInBackground(final UdpPacket... receiver) {
        return sendPacket(receiver);
    }

    private Void sendPacket(final UdpPacket... updReceivers) {
        for (final UdpPacket packet : updReceivers) {
            try {
                // getByName may do a DNS lookup, which the platform does not allow on the main
                // thread. An unknown host or a send error is logged, and the next packet is still
                // tried.
                final DatagramPacket dataPacket = new DatagramPacket(packet.payload, packet.payload.length,
                        InetAddress.getByName(packet.host), packet.port);

                this.socket.send(dataPacket);
            } catch (final Exception e) {
                final StringWriter sw = new StringWriter();
                final PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Log.e("PushListenerService", sw.toString());
            }
        }

        return null;
    }
}
