package com.zenlaro.client.android.transport.channel;

import static org.junit.Assert.assertEquals;

import com.zenlaro.client.android.platform.BarcodeScannerManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class EmdkSerialChannelTest {

    @After
    public void clearLine() {
        System.clearProperty("serial.line");
    }

    @Test
    public void exchangesBytesWithPeerOverSerialLine() throws Exception {
        try (ServerSocket peerServer = new ServerSocket(0)) {
            System.setProperty("serial.line", "localhost:" + peerServer.getLocalPort());
            BarcodeScannerManager scanner = new BarcodeScannerManager(null);
            EmdkSerialChannel channel = new EmdkSerialChannel(() -> scanner);
            channel.open();
            try (Socket peer = peerServer.accept()) {
                channel.write(new byte[]{0x05, 0x10, 0x30}, 2);
                InputStream fromDevice = peer.getInputStream();
                assertEquals(0x05, fromDevice.read());
                assertEquals(0x10, fromDevice.read());

                OutputStream toDevice = peer.getOutputStream();
                toDevice.write(new byte[]{0x06, (byte) 0xFE});
                toDevice.flush();
                int first = -1;
                for (int i = 0; i < 50 && first == -1; i++) {
                    first = channel.read();
                }
                assertEquals(0x06, first);
                assertEquals(254, channel.read());
                assertEquals(-1, channel.read());
            }
            channel.close();
        }
    }
}
