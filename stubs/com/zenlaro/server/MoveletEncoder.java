// Stand-in for the client's sync server: turns a movelet of the data folder into the client's Movelet and Question wire form.
package com.zenlaro.server;

import com.bridelin.crypto.mode.NullMode;
import com.bridelin.serial.Serializer;
import com.bridelin.util.ByteContainer;
import com.zenlaro.client.android.platform.DeflateCompression;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.AnswerItem;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.QuestionRestriction;
import com.bridelin.zenlaro.client.model.Validation;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

/**
 * Encryption type 0 throughout: the detail and the question bodies pass the client's local
 * Cipher (DeflateCompression) and the texts NullMode, so every text goes out as plain UTF-8.
 */
final class MoveletEncoder {

    private static final DeflateCompression LOCAL = new DeflateCompression();
    private static final NullMode PLAIN = new NullMode();
    private static final byte[] NONE = new byte[0];

    private MoveletEncoder() {
    }

    /**
     * Command 8: a new movelet with all its questions. sessions is the number of reply sets the
     * server has taken for it, so the client's next session id follows on.
     */
    static void writeNew(Hashtable m, int id, long stamp, int sessions, DataOutput out) throws Exception {
        Serializer.writeUnsignedByte(8, out);
        Serializer.writeVarInt(id, out);
        Serializer.writeVarLong(stamp, out);
        List<Object> screens = ServerData.list(m.get("screens"));
        Serializer.writeVarInt(sessions, out);
        writeLightweight(m, id, sessions, out);
        writeQuestions(screens, id, out);
        Serializer.writeUnsignedByte(9, out);
    }

    /** Command 36: new metadata (82..83) and the questions of a changed movelet. */
    static void writeUpdate(Hashtable m, int id, long stamp, DataOutput out) throws Exception {
        Serializer.writeUnsignedByte(36, out);
        Serializer.writeVarInt(id, out);
        Serializer.writeVarLong(stamp, out);
        List<Object> screens = ServerData.list(m.get("screens"));
        Serializer.writeUnsignedByte(82, out);
        writeLightweight(m, id, 0, out);
        Serializer.writeUnsignedByte(83, out);
        writeQuestions(screens, id, out);
        Serializer.writeUnsignedByte(37, out);
    }

    /**
     * Push record 56: a new movelet's notice in the layout PushService.parseDatagram reads, in
     * clear (encryption type 0): status 1 (ListManager.publishMovelet keeps it pending, to be
     * fetched by a sync for its id when its notification is tapped), its title and category path.
     */
    static void writeNotice(Hashtable m, int id, DataOutput out) throws IOException {
        List<Object> path = ServerData.list(m.get("category"));
        Serializer.writeUnsignedByte(56, out);
        Serializer.writeByte((byte) 0, out);
        Serializer.writeBytes(NONE, out);
        Serializer.writeBytes(NONE, out);
        Serializer.writeUnsignedByte(1, out);
        Serializer.writeVarInt(id, out);
        Serializer.writeVarShort((short) path.size(), out);
        for (Object name : path) {
            Serializer.writeByte((byte) 0, out);
            Serializer.writeBytes(utf8(String.valueOf(name)), out);
            Serializer.writeBytes(utf8(String.valueOf(name)), out);
            Serializer.writeByte((byte) 0, out);
            Serializer.writeByte((byte) 0, out);
            Serializer.writeBytes(NONE, out);
            Serializer.writeBytes(NONE, out);
        }
        Serializer.writeByte((byte) 0, out);
        Serializer.writeByte((byte) 0, out);
        Serializer.writeBytes(NONE, out);
        Serializer.writeByte((byte) 0, out);
        Serializer.writeBytes(utf8(ServerData.text(m, "title")), out);
        Serializer.writeBytes(NONE, out);
        Serializer.writeBool(false, out);
        Serializer.writeBytes(NONE, out);
        Serializer.writeBool(false, out);
        Serializer.writeByte((byte) 0, out);
        Serializer.writeUnsignedByte(57, out);
    }

    // The layout Movelet.readLightweight reads: primary data, enabled, cache script, detail.
    private static void writeLightweight(Hashtable m, int id, int count, DataOutput out) throws Exception {
        Movelet movelet = build(m, id, count);
        movelet.encrypt(LOCAL);
        Serializer.writeBytes(null, out);
        Serializer.writeBool(!ServerData.flag(m, "disabled"), out);
        Serializer.writeBytes(ScriptCompiler.compile(ServerData.text(m, "onDownload")), out);
        Serializer.writeBytes(movelet.encryptedData, out);
    }

    static Movelet build(Hashtable m, int id, int count) {
        List<Object> path = ServerData.list(m.get("category"));
        int n = path.size();
        byte[][] names = new byte[n][];
        byte[][] groups = new byte[n][];
        byte[][] labels = new byte[n][];
        byte[][] icons = new byte[n][];
        for (int i = 0; i < n; i++) {
            names[i] = utf8(String.valueOf(path.get(i)));
            groups[i] = names[i];
            labels[i] = NONE;
            icons[i] = NONE;
        }
        return new Movelet(id, count, null, (byte) 0, true, (short) 1, false, System.currentTimeMillis(),
            (short) ServerData.number(m, "priority", 0), (byte) 0, NONE, new byte[n], labels, new byte[n], new byte[n], icons, utf8(ServerData.text(m, "title")),
            names, groups, (byte) 0, (byte) 0, utf8(ServerData.text(m, "title")), (byte) 0, NONE, NONE, true,
            false, ServerData.text(m, "name"), NONE, NONE, NONE, NONE, NONE, NONE, NONE,
            (short) 0, NONE, new long[0], new String[0], NONE, new long[0], false, null, false,
            false, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, (byte) 0, false, new String[0],
            new byte[0][], new byte[0][]);
    }

    // Each question: 22, number, answer count, body, one key block per answer, 23.
    private static void writeQuestions(List<Object> screens, int id, DataOutput out) throws Exception {
        for (Object s : screens) {
            Question q = question((Hashtable) s, id);
            Serializer.writeUnsignedByte(22, out);
            Serializer.writeVarShort(q.questionNumber, out);
            Serializer.writeVarInt(q.answerCount, out);
            Serializer.writeBytes(q.encryptedBlock, out);
            for (ByteContainer block : q.keyBlocks) {
                Serializer.writeBytes(block.data, out);
            }
            Serializer.writeUnsignedByte(23, out);
        }
    }

    static Question question(Hashtable s, int moveletId) throws Exception {
        List<Object> list = ServerData.list(s.get("answers"));
        Answer[] answers = new Answer[list.size()];
        ByteContainer[] blocks = new ByteContainer[answers.length];
        for (int i = 0; i < answers.length; i++) {
            Hashtable a = (Hashtable) list.get(i);
            List<Object> itemList = ServerData.list(a.get("items"));
            AnswerItem[] items = new AnswerItem[itemList.size()];
            for (int j = 0; j < items.length; j++) {
                Hashtable item = (Hashtable) itemList.get(j);
                items[j] = new AnswerItem(ServerData.text(item, "key"), ServerData.text(item, "value"), false);
            }
            answers[i] = new Answer((short) ServerData.number(a, "id", i + 1), ServerData.text(a, "key"), false, (short) i, null,
                (short) ServerData.number(a, "next", -1), (byte) ServerData.number(a, "action", 0),
                (int) ServerData.number(a, "min", 0), (int) ServerData.number(a, "max", 0), ServerData.text(a, "text"),
                (byte) ServerData.number(a, "type", 0), ServerData.text(a, "value"), items, (byte) 1, false, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, false, (byte) i, (byte) 0, ServerData.flag(a, "searchable"),
                (byte) 0, ServerData.flag(a, "sortable"), (byte) ServerData.number(a, "group", -1), ServerData.flag(a, "default"));
            blocks[i] = new ByteContainer(utf8(ServerData.text(a, "data")));
        }
        // "back": true allows going back from the screen: the back navigation flag (bit 1) the
        // client's state machine checks and the flag its screens show the back button for.
        boolean back = ServerData.flag(s, "back");
        // Validations: when the condition "if" holds as the user leaves the screen with OK, "text"
        // is shown (type 1: an error that keeps the user on the screen, 0: a warning).
        List<Object> checks = ServerData.list(s.get("validations"));
        Validation[] validations = new Validation[checks.size()];
        for (int i = 0; i < validations.length; i++) {
            Hashtable v = (Hashtable) checks.get(i);
            validations[i] = new Validation(ScriptCompiler.condition(ServerData.text(v, "if")), null, ServerData.text(v, "text"),
                (byte) ServerData.number(v, "type", 1), (short) i, false);
        }
        Question q = new Question((short) ServerData.number(s, "no", 1), answers.length, blocks,
            (byte) ServerData.number(s, "type", 0), (byte) -1, 0L, (byte) 0, NONE, new QuestionRestriction[0], validations,
            answers, ServerData.text(s, "title"), ServerData.text(s, "text"), (byte) 0, (short) 0, (byte) ServerData.number(s, "qualifier", 0), (byte) 0,
            (byte) 0, ServerData.text(s, "hint"), ScriptCompiler.compile(ServerData.text(s, "onEnter")), null,
            ScriptCompiler.compile(ServerData.text(s, "onLeave")), ScriptCompiler.compile(ServerData.text(s, "onBack")),
            null, ScriptCompiler.function(ServerData.text(s, "onExternalEvent"), moveletId, "source", "data"), null, (int) ServerData.number(s, "image", 0), (byte) 0, (byte) (back ? 1 : 0), false, (byte) 0, (byte) 0, (byte) 0, (byte) 0) {
            {
                flagged = back;
            }
        };
        q.encode(LOCAL, PLAIN, NONE);
        return q;
    }

    private static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
