package com.bridelin.zenlaro.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import com.bridelin.crypto.mode.NullMode;
import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.context.crypto.DefaultEncoder;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Movelets and questions as a sync reply carries them (command 8 body and its 22 Question records), in clear. */
public class ModelWireTest {
    private static final NullMode CLEAR = new NullMode();

    @Test
    public void moveletDetailReadsBackFromReplyBody() throws Exception {
        byte[] b = {1};
        Movelet sent = new Movelet(42, (short) 3, 0, 1000L, (short) 5, false, "user".getBytes(), b, b, b, (byte) 1,
                b, b, new byte[][] {b}, new byte[][] {b}, b, new byte[][] {b}, b, b, new byte[][] {b}, (byte) 0, (byte) 0,
                "Title".getBytes(), null, (byte) 0, new byte[0], new byte[0], true, "Orders", b, b, null, b, b, b, true,
                new long[] {7L}, new String[] {"n"}, new long[] {9L}, false, new String[0], new byte[0][], new byte[0][]);
        sent.encrypt(new DefaultEncoder());

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wire);
        Serializer.writeBytes(null, out);          // primaryData
        Serializer.writeBool(true, out);            // enabled
        Serializer.writeBytes(null, out);          // cache (no script)
        Serializer.writeBytes(sent.encryptedData, out);

        Movelet got = new Movelet();
        got.readLightweight(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
        got.load(new DefaultEncoder(), false);
        assertEquals("Orders", got.getText());
        assertEquals("Title", got.decodeTitle(CLEAR));
        assertEquals(1000L, got.getCreatedAt());
        assertEquals(0, got.getEncryptionType());
        assertArrayEquals(new long[] {9L}, got.getDates());
    }

    @Test
    public void questionWithManyRestrictionsReadsBackAllOfThem() throws Exception {
        QuestionRestriction[] restrictions = new QuestionRestriction[70];
        for (short i = 0; i < restrictions.length; i++) {
            restrictions[i] = new QuestionRestriction(new byte[] {1}, new byte[] {(byte) i}, (short) 1, i);
        }
        Question sent = new Question((short) 4, 0, new com.bridelin.util.ByteContainer[0], (byte) 1, (byte) 0, 0L, (byte) 0,
                new byte[] {5}, restrictions, new Validation[0], new Answer[0], "Amount", "How many?", (byte) 0, (short) 1,
                (byte) 0, (byte) 0, (byte) 0, "hint", null, null, null, null, null, null, null, 0, (byte) 0, (byte) 0, false,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        sent.encode(new DefaultEncoder(), CLEAR, new byte[] {9});

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wire);
        Serializer.writeVarShort((short) 4, out);
        Serializer.writeVarInt(0, out);
        Serializer.writeBytes(sent.encryptedBlock, out);

        Question got = new Question(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
        got.decode(new DefaultEncoder(), CLEAR, new byte[] {9});
        assertEquals("Amount", got.getTitle());
        assertEquals("How many?", got.getText());
        assertEquals("hint", got.getHint());
        assertEquals(70, got.getRestrictions().length);
        assertArrayEquals(new byte[] {69}, got.getRestrictions()[69].getExpr());
    }

    @Test
    public void masterdataRecordWrittenAgainAfterUpdateCarriesTheNewFilter() throws Exception {
        MasterdataRecord record = new MasterdataRecord(7L, null, "K1", "Kiel", null, null, null, null, null, "old",
                (byte) 0, new byte[] {1}, new byte[0], null);
        record.writeRecord(new DataOutputStream(new ByteArrayOutputStream()), CLEAR);
        record.updateFields(null, "Hamburg", null, null, null, null, null, "new", "data", new DefaultEncoder(), CLEAR);

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        record.writeRecord(new DataOutputStream(wire), CLEAR);
        MasterdataRecord got = new MasterdataRecord(7L, null, "K1", null, null, null, null, null, null, null,
                (byte) 0, new byte[] {1}, new byte[0], null);
        got.readPayload(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
        got.decryptFields(CLEAR);
        assertEquals("Hamburg", got.getFilter1());
        assertEquals("new", got.getDescription());
    }

    @Test
    public void answerCopiedWithNewItemsWritesItsGroupAndFlag() throws Exception {
        Answer answer = new Answer((short) 1, "k", false, (short) 1, null, (short) 0, (byte) 0, 0, 0, "Text", (byte) 0,
                null, new AnswerItem[0], (byte) 1, false, (byte) 0, (byte) 127, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, false, (byte) 0, false, (byte) 3, false);
        answer.extendedFlag = 1;

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        new Answer(answer, new AnswerItem[0]).writeTo(new DataOutputStream(wire), CLEAR, new byte[0]);
        Answer got = new Answer(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())), null, CLEAR, new byte[0]);
        assertEquals(3, got.getGroupId());
        assertEquals(1, got.getExtendedFlag());
    }

    @Test
    public void pidStringReadsBackItsPids() {
        PidSet set = new PidSet();
        set.pids[3] = new byte[] {0x1a, 0x2b};
        set.pids[17] = new byte[] {5};

        byte[][] got = PidSet.parsePids(set.toPidString());
        assertArrayEquals(new byte[] {0x1a, 0x2b}, got[3]);
        assertArrayEquals(new byte[] {5}, got[17]);
    }
}
