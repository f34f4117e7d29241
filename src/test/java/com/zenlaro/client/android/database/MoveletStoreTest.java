package com.zenlaro.client.android.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.zenlaro.client.d.d.a.records.IntRecord;
import com.bridelin.zenlaro.client.d.d.a.records.ItemListRecord;
import com.bridelin.zenlaro.client.d.d.a.records.SegmentListRecord;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.ReplySet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A movelet, its questions and a reply set in TS.db's tables, read back after reopening. */
@RunWith(RobolectricTestRunner.class)
public class MoveletStoreTest {
    private final File file = StoresTest.tables();
    private SQLiteDatabase db = open();

    private SQLiteDatabase open() {
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    private void reopen() {
        db.close();
        db = open();
    }

    @After
    public void tearDown() {
        db.close();
        file.delete();
    }

    private static byte[] blocks(byte[]... items) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        for (byte[] item : items) {
            Serializer.writeBytes(item, out);
        }
        return bo.toByteArray();
    }

    @Test
    public void movelet_and_questions_survive_a_reopen_and_are_deleted() throws Exception {
        byte[] big = new byte[900 * 1024];
        big[899 * 1024] = 9;
        RecordStore store = MoveletDataAccess.insertMovelet(db, new IntRecord(42, 3, new byte[] {1, 2}, (byte) 1, new byte[] {7}, 100L));
        store.addQuestion(new ItemListRecord((short) 1, 2, blocks(new byte[] {5}, big), new byte[] {8}));
        store.addQuestion(new ItemListRecord((short) 2, 0, new byte[0], null));
        reopen();

        store = MoveletDataAccess.loadMovelet(db, 42);
        Movelet meta = store.getMeta();
        assertEquals(3, meta.messageCount);
        assertArrayEquals(new byte[] {7}, meta.encryptedData);
        assertEquals(100L, meta.stamp);
        Question q = store.readQuestion((short) 1);
        assertEquals(2, q.answerCount);
        assertArrayEquals(big, q.keyBlocks[1].data);
        assertArrayEquals(new byte[] {8}, q.encryptedBlock);
        assertEquals(0, store.readQuestion((short) 2).answerCount);
        assertArrayEquals(new int[] {42}, MoveletDataAccess.findMoveletIds(db, new byte[] {1, 2}));
        assertEquals(0, MoveletDataAccess.findMoveletIds(db, new byte[] {3}).length);

        store.updateQuestion(new ItemListRecord((short) 1, 1, blocks(new byte[] {6}), null));
        meta.messageCount = 4;
        store.saveMovelet(meta);
        store.updateStamp(42, 200L);
        reopen();
        store = MoveletDataAccess.loadMovelet(db, 42);
        assertEquals(4, store.getMeta().messageCount);
        assertEquals(200L, store.getMeta().stamp);
        assertEquals(1, store.readQuestion((short) 1).answerCount);

        MoveletDataAccess.deleteById(db, 42);
        assertNull(MoveletDataAccess.loadMovelet(db, 42));
        assertNull(MoveletDataAccess.insertMovelet(db, new IntRecord(43, 0, null, (byte) 0, null, 0L)).readQuestion((short) 1));
    }

    private static PidSet reply(short number, short norm, byte[] pid0, byte[]... entries) {
        byte[][] pids = new byte[64][];
        pids[0] = pid0;
        return new PidSet(number, norm, pids, entries.length, entries, null, new byte[] {1});
    }

    @Test
    public void reply_set_and_its_questions_survive_a_reopen_and_are_deleted() throws Exception {
        ContentValues row = new ContentValues();
        row.put("moveletUID", 42);
        row.put("countNo", 1);
        row.put("flag", 0);
        row.put("uploadPrio", 0);
        db.insertOrThrow("ReplyMovelet", null, row);

        ReplyDataAccessDB replies = new ReplyDataAccessDB(db, 42, 1);
        ReplySet set = replies.getReplySet();
        set.setStatusA((short) 5);
        replies.saveReplySet(set);
        replies.addReply(reply((short) 1, (short) 1, new byte[] {9}, new byte[] {1}));
        replies.addReply(reply((short) 1, (short) 2, new byte[] {8}, new byte[] {2}));
        replies.addReply(reply((short) 3, (short) 3, null, new byte[] {3}, new byte[800 * 1024]));
        reopen();

        TransferStore store = (TransferStore) ReplyDataAccessDB.loadUnfinishedReplySet(db, 42);
        assertEquals(5, store.getReplySet().getStatusA());
        assertEquals(3, store.listTransfers().length);
        PidSet[] first = store.getReplies((short) 1);
        assertEquals(2, first.length);
        assertEquals(800 * 1024, store.getReplies((short) 3)[0].entryHashes[1].length);
        assertTrue(store.hasReply(first[0]));

        byte[][] wanted = new byte[64][];
        wanted[0] = new byte[] {8};
        PidSet[] matching = store.fetchReplies((short) 1, 1L, wanted);
        assertEquals(1, matching.length);
        assertEquals(2, ((SegmentListRecord) matching[0]).group);
        assertEquals(1, store.fetchReplies(1L, wanted, (short) 2).length);

        store.removeReply(first[1]);
        assertEquals(1, store.getReplies((short) 1).length);
        store.removeReply(reply((short) 3, (short) 3, null));
        assertEquals(1, store.listTransfers().length);
        assertEquals(1, ReplyDataAccessDB.listAllKeys(db).length);
    }
}
