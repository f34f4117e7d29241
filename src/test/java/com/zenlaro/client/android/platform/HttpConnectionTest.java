package com.zenlaro.client.android.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.stream.ReadProgressListener;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The sync transport posts the request body and hands back the reply, through a proxy with Basic credentials. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    private HttpServer peer;
    private final List<String> seen = new ArrayList<>();
    private byte[] received;
    private int status = 200;

    @Before
    public void start() throws IOException {
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            seen.add(String.valueOf(ex.getRequestHeaders().getFirst("Proxy-Authorization")));
            received = readAll(ex.getRequestBody());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(reply);
            Serializer.writeVarShort((short) 255, out);
            Serializer.writeUnsignedByte(255, out);
            ex.sendResponseHeaders(status, reply.size());
            ex.getResponseBody().write(reply.toByteArray());
            ex.close();
        });
        peer.start();
    }

    @After
    public void stop() {
        peer.stop(0);
    }

    @Test
    public void postsThroughProxyWithBasicCredentialsAndReadsReply() throws Exception {
        ServerEndpoint proxy = new ServerEndpoint("127.0.0.1", peer.getAddress().getPort(), "user", "pw", false, false, false, false, false, false);
        byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        List<Integer> events = new ArrayList<>();
        ReadProgressListener cb = events::add;
        HttpConnection http = new HttpConnection(RuntimeEnvironment.getApplication());

        DataInput in = http.openStream("http://sync.example/sync?u=7", body, 15000, 90000, proxy, null, cb);

        assertEquals(255, Serializer.readVarShort(in));
        assertEquals(255, Serializer.readByteValue(in));
        assertEquals("POST http://sync.example/sync?u=7", seen.get(0));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes()), seen.get(1));
        assertArrayEquals(body, received);
        assertEquals(List.of(10, 11, 12), events);

        // an HTTP error status is a network failure (event 2) so that the caller fails over
        status = 500;
        events.clear();
        try {
            http.openStream("http://sync.example/sync?u=7", body, 15000, 90000, proxy, null, cb);
            fail();
        } catch (IOException expected) {
            assertEquals(List.of(10, 11, 12, 2), events);
            assertTrue(http.getStreamId().contains("500"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
