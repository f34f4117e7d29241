package com.zenlaro.client.android.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.crypto.mode.NullMode;
import com.bridelin.filter.FilterClause;
import com.bridelin.filter.ResultOptions;
import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.d.d.a.records.LongRecord;
import com.bridelin.zenlaro.client.data.store.model.MasterdataSyncState;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.NamedBlob;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.zenlaro.client.question.reply.Reply;
import com.zenlaro.client.android.platform.DeflateCompression;
import com.zenlaro.client.android.reply.SQLiteReplyStore;
import com.zenlaro.client.android.storage.SqlDataStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SQLite stores over real databases, read back after the database is reopened. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /** The app's TS.db (MD.db beside it) with the tables that SqlDataStore declares. */
    public static File tables() {
        Application app = RuntimeEnvironment.getApplication();
        new SqlDataStore(app, "t", new Clock(null, null, new byte[0], false, (byte) 0), new DeflateCompression(), null, null, null);
        return new LegacyDatabaseContext(app).getDatabasePath("tTS.db");
    }

    private final File file = tables();
    private SQLiteDatabase db = open();

    private SQLiteDatabase open() {
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(file, null);
        d.execSQL("ATTACH DATABASE ? AS md", new Object[] {new File(file.getParent(), "tMD.db").getPath()});
        return d;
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

    private static ErrorRecord error(long time, short code, String message) {
        ErrorRecord e = new ErrorRecord();
        e.time = time;
        e.code = code;
        e.message = message;
        e.severity = 2;
        e.moduleId = 9;
        return e;
    }

    @Test
    public void errorLogKeepsFindsAndRemovesErrors() throws Exception {
        SQLiteErrorStore log = new SQLiteErrorStore(db);
        log.add(error(100, (short) 7, "disk full"));
        log.add(error(200, (short) 7, "disk full"));
        log.add(error(300, (short) 8, "other"));
        reopen();
        log = new SQLiteErrorStore(db);

        ErrorRecord[] all = log.getGroups();
        assertEquals(3, all.length);
        assertEquals(100, all[0].time);
        assertEquals("other", all[2].message);
        assertEquals(2, log.findSimilar(error(0, (short) 7, "disk full")).length);

        log.remove(all[0]);
        log.removeGroup(200);
        all = log.getGroups();
        assertEquals(1, all.length);
        assertEquals(8, all[0].code);
        try {
            log.add(error(300, (short) 8, "other"));
            fail("the same error twice must be refused");
        } catch (SQLiteConstraintException expected) {
        }
    }

    @Test
    public void variablesAreChunkedScopedAndReplaced() throws Exception {
        byte[] big = new byte[800 * 1024 + 5];
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 31);
        new SQLiteVariableStore(db, "ns").insertEntry(new NamedBlob("v", big));
        new SQLiteVariableStore(db, 7).insertEntry(new NamedBlob("v", new byte[] {1}));
        reopen();

        SQLiteVariableStore global = new SQLiteVariableStore(db, "ns");
        SQLiteVariableStore local = new SQLiteVariableStore(db, 7);
        assertArrayEquals(big, global.loadEntry("v").getValue());
        assertArrayEquals(new byte[] {1}, local.loadEntry("v").getValue());

        global.updateEntry(new NamedBlob("v", new byte[] {4, 5}));
        assertArrayEquals(new byte[] {4, 5}, global.loadEntry("v").getValue());
        local.deleteEntry(new NamedBlob("v", null));
        assertNull(local.loadEntry("v"));
        global.clearEntries();
        assertNull(global.loadEntry("v"));
        assertArrayEquals(new String[0], SQLiteVariableStore.listGlobalNamespaces(db));
    }

    private static MasterdataRecord record(String key, String group, String colour) {
        return new LongRecord(5, group, key, colour, null, null, 4L, null, null, "d-" + key,
                (byte) 0, null, null, key.getBytes());
    }

    private static Hashtable filter(String col, String op, Object val) {
        Hashtable h = new Hashtable();
        h.put("col", col);
        h.put("op", op);
        h.put("val", val);
        return h;
    }

    @Test
    public void masterdataIsKeptFoundByKeyAndFilterAndDeletedByPool() throws Exception {
        MasterdataStore store = new MasterdataStore(db);
        store.putMasterdata(record("a", "g", "red"));
        store.putMasterdata(record("b", "g", "red"));
        store.putMasterdata(record("c", "g", "red"));
        store.putMasterdata(record("x", "h", "red"));
        reopen();
        store = new MasterdataStore(db);

        MasterdataRecord a = store.readRecord(5, "a");
        assertEquals("red", a.getFilter1());
        assertEquals(Long.valueOf(4), a.getFilter4());
        assertArrayEquals("a".getBytes(), a.getEncryptedData());

        Hashtable keys = new Hashtable();
        keys.put("result", "description");
        Hashtable found = (Hashtable) store.queryRecords(5, "g",
                new FilterClause(filter("filter1", "eq", "red")), new ResultOptions(keys));
        assertEquals(3, found.size());
        assertEquals("d-b", ((Hashtable) found.get("b")).get("description"));

        keys.put("limit", "2");
        keys.put("offset", "1");
        found = (Hashtable) store.queryRecords(5, "g",
                new FilterClause(filter("filter1", "eq", "red")), new ResultOptions(keys));
        assertEquals(2, found.size());

        store.deletePoolGroup(5, "g");
        assertNull(store.readRecord(5, "a"));
        assertEquals("h", store.readRecord(5, "x").getPoolGroup());
    }

    @Test
    public void masterdataQueryReadsARecordWithoutDescription() throws Exception {
        MasterdataStore store = new MasterdataStore(db);
        store.putMasterdata(new LongRecord(5, "g", "a", "red", null, null, 4L, null, null, null,
                (byte) 0, null, null, "a".getBytes()));
        Hashtable keys = new Hashtable();
        keys.put("result", "description");
        Hashtable found = (Hashtable) store.queryRecords(5, "g",
                new FilterClause(filter("filter1", "eq", "red")), new ResultOptions(keys));
        assertEquals("a", ((Hashtable) found.get("a")).get("key"));
    }

    @Test
    public void masterdataSyncStateKeepsItsAcknowledgementFlag() throws Exception {
        MasterdataStore store = new MasterdataStore(db);
        store.insertSyncState(new MasterdataSyncState(5, "g", 0, 1234, true));
        store.insertSyncState(new MasterdataSyncState(5, "h", 0, 99, false));

        MasterdataSyncState g = store.getSyncState(5, "g");
        assertTrue(g.isNeedsAck());
        assertEquals(1234, g.getNewTimestamp());
        assertEquals(1, store.getPending(true).length);
        assertEquals(2, store.getPending(false).length);

        store.updateSyncState(new MasterdataSyncState(g, 1234, 2000, false));
        assertEquals(0, store.getPending(true).length);
        assertEquals(1234, store.getSyncState(5, "g").getOldTimestamp());
    }

    @Test
    public void containersAreKeptCompressedAndABrokenOneReportsZenlaroException() throws Exception {
        NullMode mode = new NullMode();
        SQLiteDataContainerStore containers = new SQLiteDataContainerStore(db, "ns");
        containers.store(new StoredVariable(3, "order.1", "hello", new DeflateCompression(), mode,
                (short) 2, (byte) 0, null, new Date(1000)));
        containers.store(new StoredVariable("order.2", (short) 0, 5, new byte[] {1, 2, 3}));
        reopen();
        containers = new SQLiteDataContainerStore(db, "ns");

        StoredVariable found = containers.find("order.1");
        assertEquals(2, found.priority);
        assertEquals(1000, found.timestamp);
        found.decodeValue(new DeflateCompression());
        assertEquals("hello", found.getValue(mode));
        assertEquals(2, containers.listNames("order.").length);
        assertNull(new SQLiteDataContainerStore(db, "other").find("order.1"));

        try {
            containers.find("order.2").decodeValue(new DeflateCompression());
            fail("a value that does not decode must be reported");
        } catch (ZenlaroException e) {
            assertEquals(17, e.getErrorCode());
        }
        containers.acknowledge("order.1");
        assertNull(containers.find("order.1"));
        assertEquals(1, SQLiteDataContainerStore.countContainers(db));
    }

    @Test
    public void replyChunksAreJoinedPerParameterValues() throws Exception {
        // One question answered for two parameter values, each answer in two chunks as addReply
        // writes it (item count and mask in chunk 0 only).
        db.execSQL("INSERT INTO ReplyMovelet (moveletUID, countNo) VALUES (4, 1)");
        for (String pages : new String[] {"1KAAV", "1KBBV"}) {
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            Serializer.writeBytes(pages.getBytes(), new DataOutputStream(entry));
            byte[] data = entry.toByteArray();
            db.execSQL("INSERT INTO ReplyQuestion (moveletUID, countNo, questionNum, parameterValues, numItems, invalidationMask, data, dataChunkNum)"
                    + " VALUES (4, 1, 2, ?, 1, ?, ?, 0)", new Object[] {pages, Serializer.nullableLongToBytes(null), Arrays.copyOfRange(data, 0, 2)});
            db.execSQL("INSERT INTO ReplyQuestion (moveletUID, countNo, questionNum, parameterValues, data, dataChunkNum)"
                    + " VALUES (4, 1, 2, ?, ?, 1)", new Object[] {pages, Arrays.copyOfRange(data, 2, data.length)});
        }

        Reply[] replies = SQLiteReplyStore.loadAll(db)[0].getItems();
        assertEquals(2, replies.length);
        assertArrayEquals("1KAAV".getBytes(), replies[0].itemData[0]);
        assertArrayEquals("1KBBV".getBytes(), replies[1].itemData[0]);
    }
}
