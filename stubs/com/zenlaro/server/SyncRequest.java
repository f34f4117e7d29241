// Stand-in for the client's sync server: one parsed sync request body (sync/SyncRequestBuilder writes it).
package com.zenlaro.server;

import com.bridelin.serial.Serializer;
import com.zenlaro.client.android.platform.DeflateCompression;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.zenlaro.client.model.StoredVariable;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The header fields in order, then the tagged sections until 255. Reply sets, pid sets and
 * variables are read back into the client's own model classes; their payloads pass the client's
 * local Cipher.
 */
final class SyncRequest {

    int version;
    long userId;
    long secret;
    int installId;
    int deviceId;
    int clientId;
    int clockVersion;
    String clientVersion;
    int syncType;
    int deviceState;
    int networkType;
    String platform;
    String device;
    String language;
    int level;
    int timeoutSeconds;
    int[] stack;
    long[] clientInfo;
    int[] deletedAcks = new int[0];
    /** movelet id to stamp: all the client holds on a full sync, else what it took in the last download; null without a 6 block */
    Map<Integer, Long> held;
    /** pool id to the master data timestamp the client holds (66 block) */
    final Map<Long, Long> poolStamps = new LinkedHashMap<>();
    /** document id to {total size, position} the client reports (72 block) */
    final Map<Long, long[]> documentProgress = new LinkedHashMap<>();
    final List<String> errors = new ArrayList<>();
    final List<Object[]> attachments = new ArrayList<>();
    final List<Object[]> variables = new ArrayList<>();
    final List<Object[]> onlineVariables = new ArrayList<>();
    final List<Object[]> onlineDeletions = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    int[] requestedIds = new int[0];

    /** One 4..5 block: the reply set and its pid sets, decoded. */
    static final class Upload {
        ReplySet replySet;
        final List<PidSet> pidSets = new ArrayList<>();
    }

    static SyncRequest parse(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        SyncRequest r = new SyncRequest();
        r.version = Serializer.readByteValue(in);
        r.userId = Serializer.readVarLong(in);
        r.secret = Serializer.readVarLong(in);
        r.installId = Serializer.readVarInt(in);
        r.deviceId = Serializer.readVarInt(in);
        r.clientId = Serializer.readVarInt(in);
        r.clockVersion = Serializer.readByte(in);
        r.clientVersion = Serializer.readString(in);
        r.syncType = Serializer.readByteValue(in);
        r.deviceState = Serializer.readByteValue(in);
        r.networkType = Serializer.readByteValue(in);
        r.platform = Serializer.readString(in);
        r.device = Serializer.readString(in);
        r.language = Serializer.readString(in);
        r.level = Serializer.readVarInt(in);
        r.timeoutSeconds = Serializer.readVarInt(in);
        r.stack = readInts(in);
        DeflateCompression local = new DeflateCompression();
        while (true) {
            int tag = Serializer.readByteValue(in);
            if (tag == 255) {
                return r;
            }
            switch (tag) {
                case 12:
                    r.clientInfo = new long[] {Serializer.readVarInt(in), Serializer.readVarInt(in), Serializer.readVarInt(in),
                        Serializer.readVarInt(in), Serializer.readVarInt(in), Serializer.readVarLong(in)};
                    break;
                case 40:
                    r.deletedAcks = readInts(in);
                    break;
                case 6: {
                    r.held = new LinkedHashMap<>();
                    for (int n = Serializer.readVarInt(in), i = 0; i < n; i++) {
                        int id = Serializer.readVarInt(in);
                        r.held.put(id, Serializer.readVarLong(in));
                    }
                    break;
                }
                case 66:
                    // pending master data state: pool id, pool group, timestamp
                    for (int n = Serializer.readVarInt(in), i = 0; i < n; i++) {
                        long poolId = Serializer.readVarLong(in);
                        Serializer.readNullableString(in);
                        r.poolStamps.put(poolId, Serializer.readVarLong(in));
                    }
                    break;
                case 72:
                    // CacheEntry.writeLongs: key = document id, then total size and position
                    for (int n = Serializer.readVarInt(in), i = 0; i < n; i++) {
                        long key = Serializer.readVarLong(in);
                        r.documentProgress.put(key, new long[] {Serializer.readVarLong(in), Serializer.readVarLong(in)});
                    }
                    break;
                case 20: {
                    long time = Serializer.readVarLong(in);
                    short code = Serializer.readVarShort(in);
                    String message = Serializer.readNullableString(in);
                    String errorClass = Serializer.readNullableString(in);
                    byte severity = Serializer.readByte(in);
                    int moduleId = Serializer.readVarInt(in);
                    long masterdataId = Serializer.readVarLong(in);
                    long documentId = Serializer.readVarLong(in);
                    StringBuilder traces = new StringBuilder();
                    for (int i = 0; i < 32; i++) {
                        String t = Serializer.readNullableString(in);
                        if (t != null && t.length() > 0) {
                            traces.append(" | ").append(t);
                        }
                    }
                    r.errors.add("time=" + new Date(time) + " code=" + code + " severity=" + severity + " module=" + moduleId
                        + " masterdata=" + masterdataId + " document=" + documentId + " class=" + errorClass + " message=" + message + traces);
                    break;
                }
                case 84:
                    r.attachments.add(new Object[] {Serializer.readVarLong(in), Serializer.readNullableString(in),
                        Serializer.readNullableString(in), Serializer.readBytes(in)});
                    break;
                case 46: {
                    String store = Serializer.readNullableString(in);
                    r.variables.add(new Object[] {store, readVariable(in, local)});
                    break;
                }
                case 50:
                    r.onlineVariables.add(new Object[] {null, readVariable(in, local)});
                    break;
                case 74:
                    r.onlineDeletions.add(new Object[] {Serializer.readVarLong(in), Serializer.readNullableString(in)});
                    break;
                case 42:
                    r.requestedIds = readInts(in);
                    break;
                case 4: {
                    Upload upload = new Upload();
                    int muid = Serializer.readVarInt(in);
                    int sessionId = Serializer.readVarInt(in);
                    short pos = Serializer.readVarShort(in);
                    upload.replySet = new ReplySet(muid, sessionId, (short) 0, (short) 0, (short) 0, (short) 0, pos, (byte) 0, Serializer.readBytes(in));
                    decode(() -> upload.replySet.decodePayload(local));
                    int next;
                    while ((next = Serializer.readByteValue(in)) == 32) {
                        short version = Serializer.readVarShort(in);
                        short group = Serializer.readVarShort(in);
                        int count = Serializer.readVarInt(in);
                        byte[][] pids = new byte[64][];
                        int index;
                        while ((index = Serializer.readByte(in)) != 64) {
                            pids[index] = Serializer.readBytes(in);
                        }
                        byte[][] hashes = new byte[count][];
                        for (int i = 0; i < count; i++) {
                            hashes[i] = Serializer.readBytes(in);
                        }
                        PidSet set = new PidSet(version, group, pids, count, hashes, null, Serializer.readBytes(in));
                        decode(() -> set.decodeState(local));
                        upload.pidSets.add(set);
                        expect(in, 33);
                    }
                    if (next != 5) {
                        throw new IOException("upload block ends with " + next);
                    }
                    r.uploads.add(upload);
                    continue;
                }
                default:
                    throw new IOException("unknown request section " + tag);
            }
            expect(in, tag + 1);
        }
    }

    private static StoredVariable readVariable(DataInputStream in, DeflateCompression local) throws IOException {
        String name = Serializer.readNullableString(in);
        short priority = Serializer.readVarShort(in);
        StoredVariable variable = new StoredVariable(name, priority, 0L, Serializer.readBytes(in));
        decode(() -> variable.decodeValue(local));
        return variable;
    }

    /**
     * A payload the client's own Cipher did not leave in clear stays undecoded; it is still
     * acknowledged and logged by its size.
     */
    private static void decode(Runnable decoder) {
        try {
            decoder.run();
        } catch (RuntimeException e) {
            System.err.println("sync server: payload not decoded: " + e);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int n = Serializer.readVarInt(in);
        int[] values = new int[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = Serializer.readVarInt(in);
        }
        return values;
    }

    private static void expect(DataInputStream in, int code) throws IOException {
        int read = Serializer.readByteValue(in);
        if (read != code) {
            throw new IOException("expected " + code + " but read " + read);
        }
    }
}
