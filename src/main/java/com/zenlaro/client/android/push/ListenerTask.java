/*
 * Runs the push listener's receive loop on a background thread. For each ServiceReference it keeps
 * reading datagrams from the socket the service handed in and passes each payload to
 * handleReceivedData. The loop ends only when the service clears its active flag. The flag is
 * rechecked after every receive, timeout or socket error, so the socket's read timeout bounds how
 * long stopping takes.
 */
package com.zenlaro.client.android.push;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The ListenerTask runs in the background and waits for incoming datagrams on the udp port.
 * On reception of a packet, the data is forwarded to the service for further processing
 * and the ListenerTask waits for the next packet.
 * The loop runs as long as the service is active.
 */
public final class ListenerTask extends AsyncTask<ServiceReference, Void, Void> {

    final PushListenerService service;
    private final DatagramSocket socket;

    public ListenerTask(final PushListenerService service, final DatagramSocket socket) {
        this.service = service;
        this.socket = socket;
    }

    @Override
    protected Void doInBackground(final ServiceReference... receiver) {
        return receiveLoop(receiver);
    }

    private Void receiveLoop(final ServiceReference... receiver) {
        for (final ServiceReference ref : receiver) {
            try {
                // With the 5000 ms timeout set by startListening, a cleared flag is seen within
                // about five seconds even when no packets arrive.
                while (ref.service.active) {
                    // we receive byte arrays of max. length of 64kb
                    final byte[] dataPacket = new byte[65536];
                    final DatagramPacket receivedPacket = new DatagramPacket(dataPacket, dataPacket.length);

                    try {
                        this.socket.receive(receivedPacket);
                        new StringBuilder().append("dataPacket received: len=").append(receivedPacket.getLength())
                                .toString();
                        // Only the received range is copied out; for a 120-byte datagram at offset
                        // 0 the service gets exactly bytes 0 to 119, not the whole 64 KB buffer.
                        ref.service.handleReceivedData(Arrays.copyOfRange(receivedPacket.getData(),
                                receivedPacket.getOffset(), receivedPacket.getOffset() + receivedPacket.getLength()));
                    } catch (final SocketException se) {
                        // The socket might have been closed
                    } catch (final SocketTimeoutException ste) {
                        // The receive timed out
                    } catch (final Exception e) {
                        // Other failures, including those thrown out of handleReceivedData, are
                        // logged, and the loop goes on to the next packet.
                        Log.e("PushListenerService", "ListeningTask Exception: " + e.toString());
                    }
                }
            } catch (final Exception e) {
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCancelled(final Void result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
