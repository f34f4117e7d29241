package com.zenlaro.client.android.connect.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.sun.net.httpserver.HttpServer;
import com.zenlaro.client.android.connect.modules.file.FileConnection;
import com.zenlaro.client.android.connect.modules.http.HttpConnection;
import com.zenlaro.client.android.connect.modules.http.HttpException;
import com.zenlaro.client.android.connection.socket.SocketStreamConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/** Connections that movelet scripts open: HTTP, TCP socket and file. */
@RunWith(RobolectricTestRunner.class)
public class ConnectModulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final ServerEndpoint NO_PROXY = new ServerEndpoint("", -1, "", "", true, false, false, false, false, false);

    @Test
    public void httpGetReadsBodyAndRejectsErrorStatus() throws Exception {
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", ex -> {
            byte[] b = ("x=" + ex.getRequestHeaders().getFirst("X-Key")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        peer.start();
        try {
            String base = "http://127.0.0.1:" + peer.getAddress().getPort();
            Clock clock = new Clock(null, null, new byte[0], false, (byte) 0);
            Hashtable<String, String> headers = new Hashtable<>();
            headers.put("X-Key", "v");
            HttpConnection get = new HttpConnection(clock, (short) 0, base + "/data", NO_PROXY, headers, 1000, "cli/1", 15000, 90000);
            assertEquals("x=v", read(get.getInputStream()));
            get.close();
            try {
                new HttpConnection(clock, (short) 0, base + "/missing", NO_PROXY, null, 1000, null, 15000, 90000);
                fail();
            } catch (HttpException e) {
                assertEquals("404-Not Found", e.getMessage());
            }
            try {
                new HttpConnection(clock, (short) 0, base + "/data", NO_PROXY, null, 3, null, 15000, 90000);
                fail();
            } catch (HttpException e) {
                assertEquals("The content length exceeds the read size limit of 3 bytes.", e.getMessage());
            }
        } finally {
            peer.stop(0);
        }
    }

    @Test
    public void httpGetKeepsEscapesInThePath() throws Exception {
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", ex -> {
            byte[] b = ex.getRequestURI().getRawPath().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        peer.start();
        try {
            Clock clock = new Clock(null, null, new byte[0], false, (byte) 0);
            String url = "http://127.0.0.1:" + peer.getAddress().getPort() + "/docs/a%2Fb%20c.pdf";
            HttpConnection get = new HttpConnection(clock, (short) 0, url, NO_PROXY, null, 1000, null, 15000, 90000);
            assertEquals("/docs/a%2Fb%20c.pdf", read(get.getInputStream()));
            get.close();
        } finally {
            peer.stop(0);
        }
    }

    @Test
    public void socketConnectionTalksToPeer() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket s = server.accept()) {
                    byte[] b = new byte[4];
                    int n = s.getInputStream().read(b);
                    s.getOutputStream().write(new String(b, 0, n).toUpperCase().getBytes());
                } catch (IOException ignored) {
                }
            });
            echo.start();
            Hashtable<String, String> options = new Hashtable<>();
            options.put("NoDelay", "1");
            SocketStreamConnection c = new SocketStreamConnection("socket://127.0.0.1:" + server.getLocalPort(), options);
            c.socket = new Socket();
            c.applyParameters(c.parameters);
            c.socket.connect(new InetSocketAddress(c.host, c.port), 15000);
            c.getOutputStream().write("ping".getBytes());
            assertEquals("PING", read(c.getInputStream()));
            c.close();
        }
    }

    @Test
    public void fileConnectionWritesAppendsReadsAndDeletes() throws Exception {
        String path = new File(tmp.getRoot(), "a/b/data.txt").getPath();
        FileConnection write = new FileConnection(path, (short) 2);
        write.getOutputStream().write("one".getBytes());
        write.close();
        FileConnection append = new FileConnection(path, (short) 5);
        append.getOutputStream().write(",two".getBytes());
        append.close();
        FileConnection readBack = new FileConnection(path, (short) 2);
        assertEquals("one,two", read(readBack.getInputStream()));
        readBack.close();
        new FileConnection(new File(tmp.getRoot(), "a").getPath(), (short) 4);
        assertFalse(new File(path).exists());
        try {
            new FileConnection(path, (short) 4);
            fail();
        } catch (Exception expected) {
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
