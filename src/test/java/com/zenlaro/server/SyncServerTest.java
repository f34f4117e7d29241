package com.zenlaro.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridelin.crypto.mode.NullMode;
import com.bridelin.movelet.TestInterpreter;
import com.bridelin.serial.Serializer;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.platform.DeflateCompression;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.ReplyItem;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.crypto.engine.BlockEngine;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.OfbMode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The stand-in server over HTTP, fed by the client's own encoders and read by its own decoders. */
public class SyncServerTest {

    private static final DeflateCompression LOCAL = new DeflateCompression();
    private static final NullMode PLAIN = new NullMode();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File data;
    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        data = ScriptHost.dataCopy().toFile();
        System.setProperty("server.port", "0");
        System.setProperty("server.pushPort", "0");
        System.setProperty("server.pushInterval", "50");
        System.setProperty("server.received", new File(temp.getRoot(), "received.txt").getPath());
        server = new SyncServer(data);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("server.port");
        System.clearProperty("server.pushPort");
        System.clearProperty("server.pushInterval");
        System.clearProperty("server.received");
    }

    @Test
    public void firstSyncRegistersTheParticipantAndBringsCategoriesAndMovelets() throws Exception {
        Reply reply = sync(request(1001, 4711, 33, null, out -> { }));
        assertEquals(255, reply.header);
        assertEquals(Long.valueOf(5001), reply.first(28)[0]);
        assertEquals("Welcome to the field service app.", reply.first(14)[1]);
        assertEquals(5, reply.all(8).size());
        Movelet delivery = (Movelet) reply.first(8)[0];
        assertEquals("delivery", delivery.getText());
        assertArrayEquals(new String[] {"Field service"}, delivery.decodeFieldNames(PLAIN));
        assertEquals("Office", ((Movelet) reply.all(8).get(2)[0]).decodeFieldNames(PLAIN)[0]);
        List<Question> screens = (List<Question>) reply.first(8)[1];
        assertEquals(6, screens.size());
        assertEquals(11, screens.get(3).getQuestionType());
        assertEquals("Customer present?", screens.get(1).getTitle());
        assertEquals("yes", screens.get(1).getAnswers()[0].getClientKey());
        // the screen script is bytecode the client's interpreter runs
        TestInterpreter interpreter = new TestInterpreter();
        interpreter.execute(screens.get(0).getEnabledItems());
        assertEquals(Boolean.TRUE, interpreter.globals.get("started"));
        assertEquals(1L, interpreter.globals.get("step"));
        MasterdataRecord customer = (MasterdataRecord) reply.first(58)[1];
        customer.decryptFields(PLAIN);
        customer.decryptContent(LOCAL, PLAIN);
        assertEquals("Nordsee Logistik", ((Hashtable) customer.getContent()).get("name"));
        assertArrayEquals(Files.readAllBytes(new File(data, "handbook.pdf").toPath()), (byte[]) reply.first(68)[1]);

        assertEquals(SyncServer.ACCESS_DENIED, sync(request(1001, 4712, 17, null, out -> { })).header);
    }

    @Test
    public void laterSyncBringsAnUpdateAndADelete() throws Exception {
        Reply first = sync(request(1001, 4711, 33, null, out -> { }));
        Map<Integer, Long> held = new LinkedHashMap<>();
        for (Object[] m : first.all(8)) {
            held.put(((Movelet) m[0]).muid, (Long) m[2]);
        }
        Path orders = data.toPath().resolve("movelets/3-orders.json");
        Files.write(orders, new String(Files.readAllBytes(orders), StandardCharsets.UTF_8).replace("Customers in Hamburg", "Customers in Kiel")
            .getBytes(StandardCharsets.UTF_8));
        Path participants = data.toPath().resolve("participants.json");
        Files.write(participants, new String(Files.readAllBytes(participants), StandardCharsets.UTF_8).replace("[1, 2, 3, 14, 15]", "[1, 3, 14, 15]")
            .getBytes(StandardCharsets.UTF_8));

        long poolStamp = (Long) first.first(58)[2];
        Reply next = sync(request(1001, 4711, 17, held, out -> {
            Serializer.writeUnsignedByte(66, out);
            Serializer.writeVarInt(1, out);
            Serializer.writeVarLong(10, out);
            Serializer.writeString("customers", out);
            Serializer.writeVarLong(poolStamp - 1, out);
            Serializer.writeUnsignedByte(67, out);
        }));
        // the device reports an older pool than the server sent, so the pool goes out again
        assertEquals(1, next.all(58).size());
        assertEquals(1, next.all(36).size());
        assertEquals(3, next.first(36)[0]);
        assertEquals("Customers in Kiel", ((List<Question>) next.first(36)[1]).get(1).getText());
        assertEquals(2, next.first(10)[0]);
        assertTrue(next.all(8).isEmpty());

        held.remove(2);
        held.put(3, (Long) next.first(36)[2]);
        Reply settled = sync(request(1001, 4711, 17, held, out -> {
            Serializer.writeUnsignedByte(40, out);
            Serializer.writeIntArray(new int[] {2}, out);
            Serializer.writeUnsignedByte(41, out);
        }));
        assertTrue(settled.all(8).isEmpty() && settled.all(36).isEmpty() && settled.all(10).isEmpty());
    }

    @Test
    public void uploadedAnswersAreAcknowledgedAndRecorded() throws Exception {
        ReplySet replySet = new ReplySet(LOCAL, 1, (short) 0, 7, 1, new Date(), 0, 0, new byte[64][], PLAIN, (byte) 0, new byte[0]);
        ReplyItem remark = new ReplyItem(null, "remark", "Left at the back door", new byte[0], PLAIN, new byte[0]);
        PidSet pidSet = new PidSet((short) 0, (short) 0, (short) 1, (short) 5, (short) 6, new Date(), new byte[64][],
            new ReplyItem[] {remark}, LOCAL);
        Reply reply = sync(request(1001, 4711, 17, null, out -> {
            Serializer.writeUnsignedByte(4, out);
            replySet.writeTo(out);
            Serializer.writeUnsignedByte(32, out);
            pidSet.writeTo(out);
            Serializer.writeUnsignedByte(33, out);
            Serializer.writeUnsignedByte(5, out);
        }));
        assertArrayEquals(new Object[] {1, 7}, reply.first(2));
        String received = new String(Files.readAllBytes(server.receivedFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(received, received.contains("key=remark value=Left at the back door"));
        assertTrue(received, received.contains("reply set: movelet 1, session 7"));
    }

    @Test
    public void interruptedDocumentIsResumedAtTheReportedPosition() throws Exception {
        byte[] pdf = Files.readAllBytes(new File(data, "handbook.pdf").toPath());
        Reply reply = sync(request(1002, 4712, 17, null, out -> {
            Serializer.writeUnsignedByte(72, out);
            Serializer.writeVarInt(1, out);
            Serializer.writeVarLong(20, out);
            Serializer.writeVarLong(pdf.length, out);
            Serializer.writeVarLong(300, out);
            Serializer.writeUnsignedByte(73, out);
        }));
        assertEquals(300L, reply.first(68)[4]);
        assertArrayEquals(java.util.Arrays.copyOfRange(pdf, 300, pdf.length), (byte[]) reply.first(68)[1]);
        Reply done = sync(request(1002, 4712, 17, null, out -> {
            Serializer.writeUnsignedByte(72, out);
            Serializer.writeVarInt(1, out);
            Serializer.writeVarLong(20, out);
            Serializer.writeVarLong(pdf.length + 1, out);
            Serializer.writeVarLong(0, out);
            Serializer.writeUnsignedByte(73, out);
        }));
        assertTrue(done.all(68).isEmpty());
    }

    @Test
    public void onlineQueryIsAnsweredFromTheMasterData() throws Exception {
        StoredVariable query = new StoredVariable(0, "customer", "C200", LOCAL, PLAIN, (short) 0, (byte) 0, null, new Date());
        Reply reply = sync(request(1002, 4712, 49, null, out -> {
            Serializer.writeUnsignedByte(50, out);
            query.writeTo(out);
            Serializer.writeUnsignedByte(51, out);
        }));
        StoredVariable answer = (StoredVariable) reply.first(52)[0];
        assertEquals("customer", answer.name);
        answer.decodeValue(LOCAL);
        assertEquals("Foerde Technik", ((Hashtable) answer.getValue(PLAIN)).get("name"));
        assertTrue(reply.all(8).isEmpty());
    }

    @Test
    public void resetFullResyncAndWaitAreSentOnceEach() throws Exception {
        sync(request(1001, 4711, 33, null, out -> { }));
        Path participants = data.toPath().resolve("participants.json");
        Files.write(participants, new String(Files.readAllBytes(participants), StandardCharsets.UTF_8)
            .replace("\"reset\": 0, \"fullSync\": 0", "\"reset\": 1, \"fullSync\": 1").getBytes(StandardCharsets.UTF_8));
        Files.write(data.toPath().resolve("messages.json"),
            "[{\"id\": 9, \"wait\": 3, \"text\": \"Server busy, next try in %num% s\"}]".getBytes(StandardCharsets.UTF_8));
        Reply commanded = sync(request(1001, 4711, 17, null, out -> { }));
        assertEquals(1, commanded.all(78).size());
        assertEquals(1, commanded.all(44).size());
        assertEquals(Integer.valueOf(3), commanded.first(16)[0]);
        Reply after = sync(request(1001, 4711, 17, null, out -> { }));
        assertTrue(after.all(78).isEmpty() && after.all(44).isEmpty() && after.all(16).isEmpty());
    }

    @Test
    public void moveletRequestedByIdArrivesAndStays() throws Exception {
        Reply first = sync(request(1002, 4712, 33, null, out -> { }));
        Map<Integer, Long> held = new LinkedHashMap<>();
        for (Object[] m : first.all(8)) {
            held.put(((Movelet) m[0]).muid, (Long) m[2]);
        }
        Reply requested = sync(request(1002, 4712, 20, held, out -> {
            Serializer.writeUnsignedByte(42, out);
            Serializer.writeIntArray(new int[] {1}, out);
            Serializer.writeUnsignedByte(43, out);
        }));
        Movelet delivery = (Movelet) requested.first(8)[0];
        assertEquals(1, delivery.muid);
        held.put(1, delivery.stamp);
        assertTrue(sync(request(1002, 4712, 17, held, out -> { })).all(10).isEmpty());
    }

    @Test
    public void pollingParticipantIsNotifiedOfAddedAndRemovedMovelets() throws Exception {
        sync(request(1001, 4711, 33, null, out -> { }));
        OfbMode cipher = new OfbMode(new BlockEngine(), SeedKeystream.deriveBytes(770011L));
        ByteArrayOutputStream poll = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(poll);
        Serializer.writeUnsignedByte(15, out);
        Serializer.writeVarLong(5001, out);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(plain);
        Serializer.writeVarInt(1, p);
        Serializer.writeVarInt(2, p);
        Serializer.writeVarLong(System.currentTimeMillis(), p);
        Serializer.writeString("", p);
        byte[] iv = {1, 2, 3, 4};
        Serializer.writeBytes(iv, out);
        Serializer.writeBytes(cipher.apply(plain.toByteArray(), iv), out);
        Serializer.writeUnsignedByte(255, out);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(poll.toByteArray(), poll.size(), new InetSocketAddress("localhost", server.pushPort())));
            Thread.sleep(200);
            Path participants = data.toPath().resolve("participants.json");
            Files.write(participants, new String(Files.readAllBytes(participants), StandardCharsets.UTF_8).replace("[1, 2, 3, 14, 15]", "[1, 3, 4, 14, 15]")
                .getBytes(StandardCharsets.UTF_8));
            DatagramPacket notice = new DatagramPacket(new byte[512], 512);
            socket.receive(notice);
            // the client's parser: 4 is new (a notice with its title), 2 is deleted
            List<String> ids = new ArrayList<>();
            for (com.bridelin.zenlaro.client.model.FlaggedMovelet m : com.bridelin.zenlaro.client.sync.PushService.parseDatagram(notice.getData(), 770011L)) {
                ids.add(m.muid + (m.signed ? " deleted" : " " + new String(m.getUserNameBytes(), StandardCharsets.UTF_8)));
            }
            assertEquals(java.util.Arrays.asList("2 deleted", "4 Customer survey"), ids);
        }
    }

    interface Body {
        void write(DataOutputStream out) throws Exception;
    }

    // The header SyncRequestBuilder writes, the 6 block of held movelets (and 66 on a full sync),
    // the given sections, 255.
    private static byte[] request(long userId, long secret, int type, Map<Integer, Long> held, Body body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Serializer.writeUnsignedByte(15, out);
        Serializer.writeVarLong(userId, out);
        Serializer.writeVarLong(secret, out);
        Serializer.writeVarInt(1, out);
        Serializer.writeVarInt(2, out);
        Serializer.writeVarInt(-1, out);
        Serializer.writeByte((byte) 1, out);
        Serializer.writeString("2.5TestNoRandom", out);
        Serializer.writeUnsignedByte(type, out);
        Serializer.writeUnsignedByte(0, out);
        Serializer.writeUnsignedByte(1, out);
        Serializer.writeString("Android 15/-", out);
        Serializer.writeString("robolectric/host", out);
        Serializer.writeString("en", out);
        Serializer.writeVarInt(1, out);
        Serializer.writeVarInt(90, out);
        Serializer.writeVector(null, out);
        Serializer.writeUnsignedByte(6, out);
        Serializer.writeLongMap(held == null ? new Hashtable() : new Hashtable(held), out);
        Serializer.writeUnsignedByte(7, out);
        if (type == 33) {
            // a full sync lists its master data state even when it has none
            Serializer.writeUnsignedByte(66, out);
            Serializer.writeVarInt(0, out);
            Serializer.writeUnsignedByte(67, out);
        }
        body.write(out);
        Serializer.writeUnsignedByte(255, out);
        return bytes.toByteArray();
    }

    // One POST as platform/HttpConnection sends it: chunked body, no content type.
    private Reply sync(byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "?u=1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setChunkedStreamingMode(4096);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            return new Reply(in);
        }
    }

    /** The reply read command by command as DownloadBodyReader does, with the client's model classes. */
    static final class Reply {
        final int header;
        final List<Object[]> commands = new ArrayList<>();

        Reply(DataInputStream in) throws Exception {
            header = Serializer.readVarShort(in);
            if (header != 255) {
                return;
            }
            for (int code = in.readUnsignedByte(); code != 255; code = in.readUnsignedByte()) {
                Object[] values;
                switch (code) {
                    case 2: values = new Object[] {Serializer.readVarInt(in), Serializer.readVarInt(in)}; break;
                    case 8: {
                        Movelet m = new Movelet();
                        m.muid = Serializer.readVarInt(in);
                        m.stamp = Serializer.readVarLong(in);
                        m.messageCount = Serializer.readVarInt(in);
                        m.readLightweight(in);
                        m.load(LOCAL, false);
                        values = new Object[] {m, questions(in, 9), m.stamp};
                        break;
                    }
                    case 36: {
                        int id = Serializer.readVarInt(in);
                        long stamp = Serializer.readVarLong(in);
                        values = new Object[] {id, questions(in, 37), stamp};
                        break;
                    }
                    case 10: values = new Object[] {Serializer.readVarInt(in)}; break;
                    case 44:
                    case 78: values = new Object[0]; break;
                    case 16: values = new Object[] {Serializer.readVarInt(in), Serializer.readNullableString(in), Serializer.readBool(in)}; break;
                    case 14: values = new Object[] {Serializer.readByte(in), Serializer.readNullableString(in)}; break;
                    case 28: values = new Object[] {Serializer.readVarLong(in), Serializer.readVarLong(in), Serializer.readNullableString(in)}; break;
                    case 38: values = new Object[] {Serializer.readNullableString(in), Serializer.readNullableString(in)}; break;
                    case 52: values = new Object[] {new StoredVariable(in)}; break;
                    case 58: {
                        long pool = Serializer.readVarLong(in);
                        values = new Object[] {Serializer.readNullableString(in), null, Serializer.readVarLong(in)};
                        for (int sub = in.readUnsignedByte(); sub != 59; sub = in.readUnsignedByte()) {
                            if (sub == 60 && values[1] == null) {
                                MasterdataRecord r = new MasterdataRecord(pool);
                                r.readHeader(in);
                                values[1] = r;
                            } else if (sub == 60) {
                                new MasterdataRecord(pool).readHeader(in);
                            }
                            assertEquals(sub + 1, in.readUnsignedByte());
                        }
                        commands.add(new Object[] {code, values});
                        continue;
                    }
                    case 68: {
                        values = new Object[] {Serializer.readVarLong(in), null, Serializer.readNullableString(in), Serializer.readString(in), 0L};
                        long total = Serializer.readVarLong(in);
                        values[4] = Serializer.readVarLong(in);
                        assertEquals(total - (Long) values[4], Serializer.readVarLong(in));
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        for (int len = Serializer.readVarInt(in); len >= 0; len = Serializer.readVarInt(in)) {
                            content.write(Serializer.readBytesInto(in, null, len));
                        }
                        assertEquals(total - (Long) values[4], content.size());
                        values[1] = content.toByteArray();
                        break;
                    }
                    case 80: values = new Object[] {Serializer.readVarLong(in)}; break;
                    default: throw new IOException("unexpected reply command " + code);
                }
                if (code != 8 && code != 36) {
                    assertEquals(code + 1, in.readUnsignedByte());
                }
                commands.add(new Object[] {code, values});
            }
        }

        private static List<Question> questions(DataInputStream in, int end) throws Exception {
            List<Question> list = new ArrayList<>();
            for (int code = in.readUnsignedByte(); code != end; code = in.readUnsignedByte()) {
                if (code == 82) {
                    new Movelet().readLightweight(in);
                } else {
                    Question q = new Question(in);
                    q.decode(LOCAL, PLAIN, new byte[0]);
                    list.add(q);
                }
                assertEquals(code + 1, in.readUnsignedByte());
            }
            return list;
        }

        List<Object[]> all(int code) {
            List<Object[]> found = new ArrayList<>();
            for (Object[] c : commands) {
                if ((Integer) c[0] == code) {
                    found.add((Object[]) c[1]);
                }
            }
            return found;
        }

        Object[] first(int code) {
            List<Object[]> found = all(code);
            assertFalse("no command " + code, found.isEmpty());
            return found.get(0);
        }
    }
}
