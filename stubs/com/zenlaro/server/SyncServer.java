// Stand-in for the client's sync server (the real one is another product): HTTP sync and UDP push over a data folder, and map directions.
package com.zenlaro.server;

import com.bridelin.crypto.engine.BlockEngine;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.NullMode;
import com.bridelin.crypto.mode.OfbMode;
import com.bridelin.serial.Serializer;
import com.zenlaro.client.android.platform.DeflateCompression;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.ReplyItem;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Answers each POST to its path (default http://localhost:8765/sync) from the data folder given
 * as the first argument: it checks the participant's secret, acknowledges and records what the
 * client uploaded, sends new, changed and removed movelets, master data, documents and server
 * messages, and answers online queries (sync type 49). A UDP port (default 31338) takes the
 * client's push polls and sends a notice when a participant's movelets are added or removed.
 */
public final class SyncServer {

    /** Reply header for a request this server accepts; anything else is the client's error code. */
    static final int OK = 255;
    /** Reply header for an unknown user or a wrong secret. */
    static final int ACCESS_DENIED = 401;
    /** Reply header for a protocol version other than 15. */
    static final int WRONG_VERSION = 505;

    private static final DeflateCompression LOCAL = new DeflateCompression();
    private static final NullMode PLAIN = new NullMode();

    private final File dataFolder;
    private final File receivedFile;
    private final Map<Long, State> states = new HashMap<>();
    private HttpServer http;
    private ServerSocket front;
    private String path;
    private DatagramSocket push;
    private volatile boolean running;

    /** What the server knows of one participant's device. */
    static final class State {
        final Map<Integer, Long> held = new LinkedHashMap<>();
        /** movelet id to the highest reply set session id taken */
        final Map<Integer, Integer> sessions = new HashMap<>();
        final Map<Long, Long> pools = new HashMap<>();
        final Map<Long, Long> documents = new HashMap<>();
        final Set<Long> messages = new HashSet<>();
        final Set<Integer> notified = new TreeSet<>();
        final Set<Integer> requested = new TreeSet<>();
        boolean assigned;
        long resetDone;
        long fullSyncDone;
        SocketAddress pushAddress;
    }

    public SyncServer(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        ServerData data = new ServerData(dataFolder);
        this.receivedFile = new File(data.setting("received", "target/server/received.txt"));
    }

    public static void main(String[] args) throws Exception {
        SyncServer server = new SyncServer(new File(args.length > 0 ? args[0] : "stubs/server-data"));
        server.start();
        System.out.println("Stand-in sync server on " + server.url() + ", push on UDP " + server.pushPort()
            + ", received data in " + server.receivedFile.getAbsolutePath());
    }

    public void start() throws IOException {
        ServerData data = new ServerData(dataFolder);
        String host = data.setting("host", "localhost");
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        path = data.setting("path", "/sync");
        http.createContext(path, exchange -> {
            byte[] reply;
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                reply = handle(in.readAllBytes());
            } catch (Exception e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                reply = trace.toString().getBytes(StandardCharsets.UTF_8);
                status = 500;
            }
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        // The app's map route: asked of the maps host, it reaches this server when the app's proxy is this server.
        http.createContext("/maps/api/directions/json", exchange -> {
            byte[] reply = directions(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        // The front on the server's port: JDK's server refuses a request line with characters a URI
        // may not hold, such as the '|' between the route's via: waypoints (the maps host takes
        // them raw), so the front percent-encodes those and relays each connection to it.
        front = new ServerSocket();
        front.bind(new InetSocketAddress(host, Integer.parseInt(data.setting("port", "8765"))));
        Thread acceptor = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    Thread relay = new Thread(() -> relay(client), "front-relay");
                    relay.setDaemon(true);
                    relay.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "front");
        acceptor.setDaemon(true);
        acceptor.start();
        // The DEX device at the other end of the client's serial line (serial.line=localhost:dexPort).
        int dexPort = Integer.parseInt(data.setting("dexPort", "-1"));
        if (dexPort >= 0) {
            DexDevice device = new DexDevice(dexPort, new File(dataFolder, "delivery.dex"),
                new File(receivedFile.getAbsoluteFile().getParentFile(), "dex-received.txt"));
            device.start();
            System.out.println("DEX device on serial line localhost:" + device.port());
        }
        int pushPort = Integer.parseInt(data.setting("pushPort", "31338"));
        if (pushPort >= 0) {
            push = new DatagramSocket(new InetSocketAddress(host, pushPort));
            running = true;
            Thread listener = new Thread(this::receivePolls, "push-polls");
            listener.setDaemon(true);
            listener.start();
            long interval = Long.parseLong(data.setting("pushInterval", "2000"));
            Thread watcher = new Thread(() -> {
                while (running) {
                    try {
                        Thread.sleep(interval);
                        notifyChanges(new ServerData(dataFolder));
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        System.err.println("push: " + e);
                    }
                }
            }, "push-watch");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    // Each connection carries one exchange: the request line goes on encoded, and "Connection: close"
    // follows the request and the status line; the rest is copied both ways as it comes.
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            OutputStream out = inner.getOutputStream();
            firstLine(in, out);
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException e) {
                    // the exchange has ended
                }
            }, "front-up");
            up.setDaemon(true);
            up.start();
            firstLine(inner.getInputStream(), c.getOutputStream());
            inner.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // the client or the server closed the connection
        }
    }

    private static void firstLine(InputStream in, OutputStream out) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            line.append("\"<>\\^`{|}".indexOf(b) >= 0 ? String.format("%%%02X", b) : String.valueOf((char) b));
        }
        out.write((line.toString().trim() + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    public void stop() {
        running = false;
        if (http != null) {
            http.stop(0);
        }
        if (front != null) {
            try {
                front.close();
            } catch (IOException e) {
                // closed already
            }
        }
        if (push != null) {
            push.close();
        }
    }

    public String url() {
        return "http://" + ((InetSocketAddress) front.getLocalSocketAddress()).getHostString() + ":" + front.getLocalPort() + path;
    }

    public int pushPort() {
        return push == null ? -1 : push.getLocalPort();
    }

    public File receivedFile() {
        return receivedFile;
    }

    /**
     * A directions answer for origin, the via: waypoints and destination of the query: one leg of
     * straight steps through those points, each step's distance the great-circle one in metres.
     */
    static String directions(String query) {
        Map<String, String> q = new HashMap<>();
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            q.put(part.substring(0, eq), java.net.URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        List<double[]> points = new ArrayList<>();
        points.add(latLng(q.get("origin")));
        if (q.containsKey("waypoints")) {
            for (String via : q.get("waypoints").split("\\|")) {
                points.add(latLng(via.startsWith("via:") ? via.substring(4) : via));
            }
        }
        points.add(latLng(q.get("destination")));
        StringBuilder steps = new StringBuilder();
        long total = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i), b = points.get(i + 1);
            long metres = Math.round(2 * 6371000 * Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2))));
            total += metres;
            steps.append(i > 0 ? "," : "").append("{\"start_location\":{\"lat\":").append(a[0]).append(",\"lng\":").append(a[1])
                .append("},\"distance\":{\"value\":").append(metres).append("},\"html_instructions\":\"Head to <b>")
                .append(b[0]).append(',').append(b[1]).append("</b>\",\"polyline\":{\"points\":\"")
                .append(polyline(points.subList(i, i + 2)).replace("\\", "\\\\")).append("\"}}");
        }
        return "{\"routes\":[{\"copyrights\":\"\",\"warnings\":[],\"overview_polyline\":{\"points\":\""
            + polyline(points).replace("\\", "\\\\") + "\"},\"legs\":[{\"start_address\":\"" + q.get("origin")
            + "\",\"end_address\":\"" + q.get("destination") + "\",\"distance\":{\"value\":" + total
            + "},\"steps\":[" + steps + "]}]}]}";
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    // The encoded polyline format: each coordinate in 1e-5 degrees as the difference to the one
    // before, zigzag-signed, in 5-bit chunks (low first, 0x20 = more follows) plus 63.
    static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (double[] p : points) {
            for (int k = 0; k < 2; k++) {
                long v = Math.round(p[k] * 1e5), d = v - last[k];
                last[k] = v;
                long z = d < 0 ? ~(d << 1) : d << 1;
                for (; z >= 0x20; z >>= 5) {
                    out.append((char) ((0x20 | (z & 0x1f)) + 63));
                }
                out.append((char) (z + 63));
            }
        }
        return out.toString();
    }

    /** One sync: the request body in, the reply body out. */
    synchronized byte[] handle(byte[] body) throws Exception {
        ServerData data = new ServerData(dataFolder);
        SyncRequest request = SyncRequest.parse(body);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Hashtable participant = data.participants.get(request.userId);
        String secretKey = "secret";
        if (participant == null && data.byPid.containsKey(request.userId)) {
            // after the assignment (command 28) the client signs in with the participant's pid and pidSecret
            participant = data.byPid.get(request.userId);
            secretKey = "pidSecret";
        }
        if (request.version != 15) {
            Serializer.writeVarShort((short) WRONG_VERSION, out);
            return bytes.toByteArray();
        }
        if (participant == null || ServerData.number(participant, secretKey, Long.MIN_VALUE) != request.secret) {
            record("refused sync from user " + request.userId + ": unknown user or wrong secret");
            Serializer.writeVarShort((short) ACCESS_DENIED, out);
            return bytes.toByteArray();
        }
        request.userId = ServerData.number(participant, "userId", 0);
        State state = states.computeIfAbsent(request.userId, k -> new State());
        Serializer.writeVarShort((short) OK, out);
        record(request, participant, state, out);
        if (request.syncType == 49) {
            answerQueries(data, participant, request, out);
        } else {
            sendParticipant(data, participant, request, state, out);
            sendMessages(data, request.userId, state, out);
            sendMovelets(data, participant, request, state, out);
            sendMasterdata(data, participant, request, state, out);
            sendDocuments(data, participant, request, state, out);
        }
        Serializer.writeUnsignedByte(80, out);
        Serializer.writeVarLong(System.currentTimeMillis(), out);
        Serializer.writeUnsignedByte(81, out);
        Serializer.writeUnsignedByte(255, out);
        System.out.println("sync type " + request.syncType + " from user " + request.userId + ": " + request.uploads.size()
            + " reply sets taken, " + bytes.size() + " bytes sent");
        return bytes.toByteArray();
    }

    // Uploads are written to the received file, and each reply set and variable is acknowledged.
    private void record(SyncRequest request, Hashtable participant, State state, DataOutputStream out) throws Exception {
        StringBuilder log = new StringBuilder();
        log.append("=== ").append(new Date()).append(" sync type ").append(request.syncType).append(" from user ")
            .append(request.userId).append(" (").append(ServerData.text(participant, "name")).append("), client ")
            .append(request.clientVersion).append(", ").append(request.device).append('\n');
        for (SyncRequest.Upload upload : request.uploads) {
            log.append("reply set: movelet ").append(upload.replySet.getMuid()).append(", session ")
                .append(upload.replySet.getSessionId()).append(", ").append(upload.replySet).append('\n');
            for (PidSet set : upload.pidSets) {
                log.append("  screens ").append(set.getFromId()).append(" -> ").append(set.getToId()).append(", group ")
                    .append(set.group).append(", at ").append(set.getDate()).append('\n');
                if (set.getPidEntries() == null) {
                    log.append("    (payload not decoded, ").append(set.payload.length).append(" bytes)\n");
                    continue;
                }
                for (ReplyItem item : set.getPidEntries()) {
                    log.append("    answer ").append(item.getAnswerId()).append(": key=")
                        .append(item.decryptCipherKey(PLAIN, new byte[0])).append(" value=")
                        .append(item.decryptReplyText(PLAIN, new byte[0])).append('\n');
                }
            }
            state.sessions.merge(upload.replySet.getMuid(), upload.replySet.getSessionId(), Math::max);
            Serializer.writeUnsignedByte(2, out);
            Serializer.writeVarInt(upload.replySet.getMuid(), out);
            Serializer.writeVarInt(upload.replySet.getSessionId(), out);
            Serializer.writeUnsignedByte(3, out);
        }
        for (Object[] v : request.variables) {
            StoredVariable variable = (StoredVariable) v[1];
            log.append("variable ").append(v[0]).append('.').append(variable.name).append(" = ")
                .append(value(variable)).append('\n');
            Serializer.writeUnsignedByte(48, out);
            Serializer.writeString((String) v[0], out);
            Serializer.writeString(variable.name, out);
            Serializer.writeUnsignedByte(49, out);
        }
        for (Object[] v : request.onlineVariables) {
            StoredVariable variable = (StoredVariable) v[1];
            log.append("online query ").append(variable.name).append(" = ").append(value(variable)).append('\n');
        }
        for (Object[] d : request.onlineDeletions) {
            log.append("online deletion ").append(d[0]).append(": ").append(d[1]).append('\n');
        }
        for (Object[] a : request.attachments) {
            byte[] content = (byte[]) a[3];
            File file = new File(receivedFile.getParentFile(), "attachments/" + a[0] + "-" + new File(String.valueOf(a[1])).getName());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
            log.append("attachment ").append(a[0]).append(' ').append(a[1]).append(" (").append(a[2]).append(", ")
                .append(content.length).append(" bytes) saved as ").append(file.getPath()).append('\n');
        }
        for (String error : request.errors) {
            log.append("error log: ").append(error).append('\n');
        }
        if (request.uploads.size() + request.variables.size() + request.onlineVariables.size() + request.attachments.size()
            + request.errors.size() + request.onlineDeletions.size() > 0) {
            record(log.toString());
        }
    }

    private static Object value(StoredVariable variable) {
        try {
            return variable.getValue(PLAIN);
        } catch (RuntimeException e) {
            return "(not decoded, " + variable.value.length + " bytes)";
        }
    }

    private void record(String text) throws IOException {
        receivedFile.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(receivedFile.toPath(), (text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // Participant and push host on the first sync and on every full one; then reset and full
    // resync once for each new count in the participant's data.
    private void sendParticipant(ServerData data, Hashtable participant, SyncRequest request, State state, DataOutputStream out)
        throws IOException {
        if (!state.assigned || request.syncType == 33) {
            Serializer.writeUnsignedByte(28, out);
            Serializer.writeVarLong(ServerData.number(participant, "pid", request.userId), out);
            Serializer.writeVarLong(ServerData.number(participant, "pidSecret", 0), out);
            Serializer.writeString(ServerData.text(participant, "mpid"), out);
            Serializer.writeUnsignedByte(29, out);
            if (push != null) {
                Serializer.writeUnsignedByte(38, out);
                Serializer.writeString(data.setting("pushHost", data.setting("host", "localhost")), out);
                Serializer.writeString(ServerData.text(participant, "mpid"), out);
                Serializer.writeUnsignedByte(39, out);
            }
            state.assigned = true;
        }
        long reset = ServerData.number(participant, "reset", 0);
        if (reset != state.resetDone) {
            state.resetDone = reset;
            state.held.clear();
            Serializer.writeUnsignedByte(78, out);
            Serializer.writeUnsignedByte(79, out);
        }
        long fullSync = ServerData.number(participant, "fullSync", 0);
        if (fullSync != state.fullSyncDone) {
            state.fullSyncDone = fullSync;
            if (request.syncType != 33) {
                Serializer.writeUnsignedByte(44, out);
                Serializer.writeUnsignedByte(45, out);
            }
        }
    }

    // Each message once per participant: a text (14) or, with "wait", a countdown (16).
    private void sendMessages(ServerData data, long userId, State state, DataOutputStream out) throws IOException {
        for (Hashtable message : data.messages) {
            List<Long> to = ServerData.numbers(message, "to");
            long id = ServerData.number(message, "id", 0);
            if ((to.isEmpty() || to.contains(userId)) && state.messages.add(id)) {
                if (message.containsKey("wait")) {
                    Serializer.writeUnsignedByte(16, out);
                    Serializer.writeVarInt((int) ServerData.number(message, "wait", 0), out);
                    Serializer.writeString(ServerData.text(message, "text"), out);
                    Serializer.writeBool(ServerData.flag(message, "forced"), out);
                    Serializer.writeUnsignedByte(17, out);
                } else {
                    Serializer.writeUnsignedByte(14, out);
                    Serializer.writeByte((byte) ServerData.number(message, "kind", 0), out);
                    Serializer.writeString(ServerData.text(message, "text"), out);
                    Serializer.writeUnsignedByte(15, out);
                }
            }
        }
    }

    /** The participant's movelets and those its device asked for by id (type 20) that exist in the data. */
    static Set<Integer> assigned(ServerData data, Hashtable participant, State state) {
        Set<Integer> ids = new TreeSet<>(state.requested);
        for (Long id : ServerData.numbers(participant, "movelets")) {
            ids.add(id.intValue());
        }
        ids.retainAll(data.movelets.keySet());
        return ids;
    }

    // The client's 6 block is all it holds on a full sync (33), else its acknowledgements of the
    // last download, less the movelets whose reply sets it uploads; new ids go out whole (8),
    // changed stamps as an update (36), ids no longer assigned are deleted (10) until the client
    // acknowledges (40).
    private void sendMovelets(ServerData data, Hashtable participant, SyncRequest request, State state, DataOutputStream out)
        throws Exception {
        if (request.held != null) {
            if (request.syncType == 33) {
                state.held.clear();
            }
            state.held.putAll(request.held);
        }
        for (SyncRequest.Upload upload : request.uploads) {
            // the client drops a finished movelet once its reply set is out; it goes out again
            state.held.remove(upload.replySet.getMuid());
        }
        Set<Integer> acked = new HashSet<>();
        for (int id : request.deletedAcks) {
            acked.add(id);
            state.held.remove(id);
        }
        for (int id : request.requestedIds) {
            if (data.movelets.containsKey(id)) {
                state.requested.add(id);
            }
        }
        Set<Integer> assigned = assigned(data, participant, state);
        for (int id : assigned) {
            long stamp = data.moveletStamps.get(id);
            Long held = state.held.get(id);
            if (held == null || contains(request.requestedIds, id)) {
                MoveletEncoder.writeNew(data.movelets.get(id), id, stamp, state.sessions.getOrDefault(id, 0), out);
            } else if (held != stamp) {
                MoveletEncoder.writeUpdate(data.movelets.get(id), id, stamp, out);
            }
            state.held.put(id, stamp);
        }
        for (Integer id : new ArrayList<>(state.held.keySet())) {
            if (!assigned.contains(id) && !acked.contains(id)) {
                Serializer.writeUnsignedByte(10, out);
                Serializer.writeVarInt(id, out);
                Serializer.writeUnsignedByte(11, out);
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    // A pool goes out whole when the client's timestamp (66 block, else what was last sent)
    // differs from the pool file's stamp: the group is cleared (64), then every record (60).
    private void sendMasterdata(ServerData data, Hashtable participant, SyncRequest request, State state, DataOutputStream out)
        throws IOException {
        for (Long poolId : ServerData.numbers(participant, "pools")) {
            Hashtable pool = data.pools.get(poolId);
            if (pool == null) {
                continue;
            }
            long stamp = data.poolStamps.get(poolId);
            Long held = request.poolStamps.containsKey(poolId) ? request.poolStamps.get(poolId) : state.pools.get(poolId);
            if (held != null && held == stamp && request.syncType != 33) {
                continue;
            }
            String group = ServerData.text(pool, "group");
            Serializer.writeUnsignedByte(58, out);
            Serializer.writeVarLong(poolId, out);
            Serializer.writeString(group, out);
            Serializer.writeVarLong(stamp, out);
            Serializer.writeUnsignedByte(64, out);
            Serializer.writeUnsignedByte(65, out);
            for (Object r : ServerData.list(pool.get("records"))) {
                MasterdataRecord record = record(poolId, group, (Hashtable) r);
                Serializer.writeUnsignedByte(60, out);
                Serializer.writeString(record.getKey(), out);
                Serializer.writeByte((byte) 0, out);
                Serializer.writeBytes(new byte[0], out);
                Serializer.writeBytes(new byte[0], out);
                record.writeRecord(out, PLAIN);
                Serializer.writeUnsignedByte(61, out);
            }
            Serializer.writeUnsignedByte(59, out);
            state.pools.put(poolId, stamp);
        }
    }

    static MasterdataRecord record(long poolId, String group, Hashtable r) {
        MasterdataRecord record = new MasterdataRecord(poolId, group, ServerData.text(r, "key"), ServerData.text(r, "filter1"),
            ServerData.text(r, "filter2"), ServerData.text(r, "filter3"), null, null, null, ServerData.text(r, "description"),
            (byte) 0, new byte[0], new byte[0], null);
        record.updateFields(group, ServerData.text(r, "filter1"), ServerData.text(r, "filter2"), ServerData.text(r, "filter3"),
            null, null, null, ServerData.text(r, "description"), r.get("data"), LOCAL, PLAIN);
        return record;
    }

    // A document goes out in chunks from the position the client reports (72 block: total size,
    // position); a client that reports size + 1 at position 0 holds it whole.
    private void sendDocuments(ServerData data, Hashtable participant, SyncRequest request, State state, DataOutputStream out)
        throws IOException {
        int chunk = Integer.parseInt(data.setting("documentChunk", "8192"));
        for (Long docId : ServerData.numbers(participant, "documents")) {
            Hashtable doc = data.documents.get(docId);
            if (doc == null) {
                continue;
            }
            byte[] content = data.documentBytes(doc);
            long[] progress = request.documentProgress.get(docId);
            long start = 0;
            if (progress != null) {
                if (progress[0] == content.length + 1 && progress[1] == 0) {
                    continue;
                }
                if (progress[0] == content.length && progress[1] > 0 && progress[1] < content.length) {
                    start = progress[1];
                }
            } else if (Long.valueOf(content.length).equals(state.documents.get(docId)) && request.syncType != 33) {
                continue;
            }
            Serializer.writeUnsignedByte(68, out);
            Serializer.writeVarLong(docId, out);
            Serializer.writeString(ServerData.text(doc, "key"), out);
            Serializer.writeString(ServerData.text(doc, "message"), out);
            Serializer.writeVarLong(content.length, out);
            Serializer.writeVarLong(start, out);
            Serializer.writeVarLong(content.length - start, out);
            for (long pos = start; pos < content.length; pos += chunk) {
                int len = (int) Math.min(chunk, content.length - pos);
                Serializer.writeVarInt(len, out);
                out.write(content, (int) pos, len);
            }
            Serializer.writeVarInt(-1, out);
            Serializer.writeUnsignedByte(69, out);
            state.documents.put(docId, (long) content.length);
        }
    }

    // Type 49: each variable the script sent is answered under its name. A text value is a
    // master data key (the record's data comes back); a table with "pool" (and "filter1") lists
    // that pool's matching records by key.
    private void answerQueries(ServerData data, Hashtable participant, SyncRequest request, DataOutputStream out) throws IOException {
        for (Object[] v : request.onlineVariables) {
            StoredVariable query = (StoredVariable) v[1];
            Object result = query(data, participant, value(query));
            StoredVariable answer = new StoredVariable(0, query.name, result, LOCAL, PLAIN, (short) 0, (byte) 0, null, new Date());
            Serializer.writeUnsignedByte(52, out);
            Serializer.writeString(answer.name, out);
            Serializer.writeBytes(answer.value, out);
            Serializer.writeUnsignedByte(53, out);
        }
    }

    static Object query(ServerData data, Hashtable participant, Object question) {
        Hashtable<String, Object> matches = new Hashtable<>();
        for (Long poolId : ServerData.numbers(participant, "pools")) {
            Hashtable pool = data.pools.get(poolId);
            if (pool == null) {
                continue;
            }
            for (Object o : ServerData.list(pool.get("records"))) {
                Hashtable r = (Hashtable) o;
                String key = ServerData.text(r, "key");
                if (question instanceof String && question.equals(key)) {
                    return r.get("data");
                }
                if (question instanceof Hashtable) {
                    Hashtable q = (Hashtable) question;
                    boolean poolMatches = String.valueOf(poolId).equals(String.valueOf(q.get("pool")));
                    Object filter = q.get("filter1");
                    if (poolMatches && (filter == null || filter.equals(r.get("filter1"))) && r.get("data") != null) {
                        matches.put(key, r.get("data"));
                    }
                }
            }
        }
        return matches;
    }

    // Push polls: 15, participant id, IV, OFB(install id, device id, time, ""), 255. The sender's
    // address is kept, and the poll is answered with the changes not yet notified.
    private void receivePolls() {
        byte[] buffer = new byte[2048];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                push.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                if (Serializer.readByteValue(in) != 15) {
                    continue;
                }
                long id = Serializer.readVarLong(in);
                ServerData data = new ServerData(dataFolder);
                for (Map.Entry<Long, Hashtable> e : data.participants.entrySet()) {
                    Hashtable p = e.getValue();
                    if (ServerData.number(p, "pid", e.getKey()) == id || e.getKey() == id) {
                        byte[] iv = Serializer.readBytes(in);
                        byte[] plain = cipher(p).apply(Serializer.readBytes(in), iv);
                        DataInputStream poll = new DataInputStream(new ByteArrayInputStream(plain));
                        Serializer.readVarInt(poll);
                        Serializer.readVarInt(poll);
                        Serializer.readVarLong(poll);
                        synchronized (this) {
                            State state = states.computeIfAbsent(e.getKey(), k -> new State());
                            if (state.pushAddress == null) {
                                state.notified.addAll(state.held.keySet());
                            }
                            state.pushAddress = packet.getSocketAddress();
                        }
                        notifyChanges(data);
                        break;
                    }
                }
            } catch (Exception e) {
                if (running) {
                    System.err.println("push poll: " + e);
                }
            }
        }
    }

    /** Sends a notice (56 .. 57) for each movelet added to a polling participant and "10 muid 11" for each removed. */
    synchronized void notifyChanges(ServerData data) throws IOException {
        for (Map.Entry<Long, State> e : states.entrySet()) {
            State state = e.getValue();
            Hashtable participant = data.participants.get(e.getKey());
            if (state.pushAddress == null || participant == null) {
                continue;
            }
            Set<Integer> now = assigned(data, participant, state);
            Set<Integer> changed = new TreeSet<>(now);
            changed.removeAll(state.notified);
            Set<Integer> removed = new TreeSet<>(state.notified);
            removed.removeAll(now);
            changed.addAll(removed);
            if (changed.isEmpty()) {
                continue;
            }
            ByteArrayOutputStream records = new ByteArrayOutputStream();
            DataOutputStream r = new DataOutputStream(records);
            for (int id : changed) {
                if (removed.contains(id)) {
                    Serializer.writeUnsignedByte(10, r);
                    Serializer.writeVarInt(id, r);
                    Serializer.writeUnsignedByte(11, r);
                } else {
                    MoveletEncoder.writeNotice(data.movelets.get(id), id, r);
                }
            }
            Serializer.writeUnsignedByte(255, r);
            byte[] iv = new byte[4];
            new SecureRandom().nextBytes(iv);
            ByteArrayOutputStream datagram = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(datagram);
            Serializer.writeBytes(iv, d);
            Serializer.writeBytes(cipher(participant).apply(records.toByteArray(), iv), d);
            byte[] bytes = datagram.toByteArray();
            push.send(new DatagramPacket(bytes, bytes.length, state.pushAddress));
            state.notified.clear();
            state.notified.addAll(now);
        }
    }

    /** The push cipher: OFB over the block engine, keyed from the participant's secret. */
    static OfbMode cipher(Hashtable participant) {
        return new OfbMode(new BlockEngine(), SeedKeystream.deriveBytes(ServerData.number(participant, "pidSecret", 0)));
    }
}
