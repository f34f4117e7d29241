/*
 * Stores and reads reply data in two SQLite tables: ReplyMovelet holds one header row per
 * (moveletUID, countNo) pair, and ReplyQuestion holds question rows split into data chunks. An
 * instance is bound to one header, loaded at construction into replyMovelet, whose muid and
 * session id key every question query, insert and delete. addReply splits a question's data into
 * chunk rows and puts the metadata on chunk 0 only. readQuestions joins ordered chunk rows back
 * into SegmentListRecord objects for listTransfers, getReplies and both fetchReplies filters.
 * Static helpers scan the header table by flag and uploadPrio to count, list or open stored sets.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.d.d.a.records.QuantityRecord;
import com.bridelin.zenlaro.client.d.d.a.records.SegmentListRecord;
import com.bridelin.zenlaro.client.d.d.a.records.VersionPair;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.io.chunk.ByteChunker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ReplyDataAccessDB implements TransferStore {
    public final SQLiteDatabase database;

    /**
     * Loads the header row for this muid and session id. If none exists, replyMovelet is null, and
     * the question methods, which read its key, need a loaded row.
     */
    public ReplyDataAccessDB(SQLiteDatabase database, int muid, int sessionId) throws Exception {
        this(database);
        replyMovelet = loadReplySet(muid, sessionId);
    }

    public ReplyDataAccessDB(SQLiteDatabase database, Object key) throws Exception {
        this(database);
        // Expects {muid, sessionId} boxed as Integers, as built by readKey. The VersionPair
        // objects from listAllKeys are not Object[], so the cast would fail on them.
        Object[] params = (Object[]) key;

        replyMovelet = loadReplySet((int) params[0], (int) params[1]);
    }

    private ReplyDataAccessDB(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public ReplySet getReplySet() throws Exception {
        return replyMovelet;
    }

    /**
     * Reads the header row by column position: columns 2 to 5 become the three status values and
     * qcta, 6 the flag, 7 the upload priority and 8 the payload. The key comes from the arguments.
     * Returns null when no row matches.
     */
    private QuantityRecord loadReplySet(int muid, int sessionID) throws Exception {
        Cursor c = database.rawQuery("SELECT * FROM ReplyMovelet WHERE moveletUID = ? AND countNo = ?",
                new String[]{String.valueOf(muid), String.valueOf(sessionID)});

        try {
            if (!c.moveToFirst())
                return null;

            final short statusA = c.getShort(2),
                    statusB = c.getShort(3),
                    statusC = c.getShort(4),
                    qcta = c.getShort(5);
            // The int is narrowed to byte, so only its low 8 bits survive; for example 257 becomes
            // 1.
            final byte flag = (byte) c.getInt(6);
            final short uploadPrio = (c.getShort(7));

            final byte[] payload = c.getBlob(8);

            return new QuantityRecord(
                    muid, sessionID, statusA, statusB, statusC, qcta, uploadPrio, flag, payload
            );
        } finally {
            c.close();
        }
    }

    /**
     * Header of the bound set; its muid and session id select the ReplyQuestion rows in every
     * question query, insert and delete below.
     */
    public QuantityRecord replyMovelet;

    @Override
    public void saveReplySet(ReplySet uploadSet) throws Exception {
        if (!(uploadSet instanceof QuantityRecord))
            throw new Exception("ReplySetDataaccessDB modifyReplySet, uploadSet is not an instance of ReplyMoveletDBO");

        // Writes onto the header row matching the argument's own muid and session id, not
        // replyMovelet's, and leaves upload priority unchanged. If no row matches, update changes
        // nothing and raises no error.
        ContentValues values = new ContentValues();
        try {
            values.put("questionNum", uploadSet.getStatusA());
            values.put("previousQuestionNum", uploadSet.getStatusB());
            values.put("qCountNorm", uploadSet.getStatusC());
            values.put("qCountAbs", uploadSet.getQcta());

            values.put("flag", uploadSet.getFlag());
            values.put("compressedData", uploadSet.getPayload());

            String[] whereArgs = new String[]{
                    String.valueOf(uploadSet.getMuid()),
                    String.valueOf(uploadSet.getSessionId())
            };
            database.update("ReplyMovelet", values, "moveletUID=? AND countNo=?",
                    whereArgs);
        } finally {
            values.clear();
        }
    }

    // A question's data is stored in several chunk rows; consecutive rows with the same key are joined.
    private static SegmentListRecord[] readQuestions(Cursor c) throws Exception {
        // Expects rows ordered so each question's chunks are adjacent and in chunk order, as both
        // callers' ORDER BY clauses ensure; otherwise one question would split into several
        // records or its bytes would join out of order.
        List<SegmentListRecord> reply = new ArrayList<>();

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            if (c.moveToFirst()) {
                // These start values mark that no group is open yet.
                int replyMuid = 0;
                int replySessionId = -1;
                short questionNum = -1;
                String parameterValues = null;
                byte[] destCIDs = null;
                short qCountNorm = -1;
                int numItems = -1;
                Long invalidationMask = null;

                // Example: rows (7,2,5,"a",c0), (7,2,5,"a",c1) and (7,2,6,null,c0) give two
                // records: question 5 with c0 then c1, and question 6 with c0.
                for (; !c.isAfterLast(); c.moveToNext()) {
                    // A row continues the current group only when all four key columns match;
                    // parameterValues is compared null-safely, so rows with null parameters still
                    // group.
                    if (replyMuid == c.getInt(0) && replySessionId == c.getInt(1) && questionNum
                            == c.getShort(2) && StringUtils2.equalsNullSafe(parameterValues, c.getString(3))) {
                        data.write(c.getBlob(6));
                    } else {
                        // Flushes the finished group and starts a fresh buffer; skipped on the
                        // first row because no group is open yet.
                        if (replyMuid != 0 && replySessionId != -1) {
                            reply.add(new SegmentListRecord(questionNum, qCountNorm, numItems, PidSet.parseParameterValues(parameterValues), data.toByteArray(), invalidationMask, destCIDs));
                            data.close();
                            data = new ByteArrayOutputStream();
                        }

                        replyMuid = c.getInt(0);
                        replySessionId = c.getInt(1);
                        questionNum = c.getShort(2);
                        parameterValues = c.getString(3);
                        // Metadata is taken only from a group's first row, matching addReply,
                        // which writes it to chunk 0 only.
                        qCountNorm = c.getShort(4);
                        numItems = c.getInt(5);
                        data.write(c.getBlob(6));
                        // Column 8 holds the serialized nullable long; column 7 is not read here.
                        byte[] maskSerialized = c.getBlob(8);
                        invalidationMask = Serializer.bytesToNullableLong(maskSerialized);
                        destCIDs = c.getBlob(9);
                    }
                }

                // The last group has no following row to trigger a flush, so it is added after the
                // loop. This runs only when the cursor had rows; an empty cursor gives an empty
                // array.
                reply.add(new SegmentListRecord(
                        questionNum, qCountNorm, numItems, PidSet.parseParameterValues(parameterValues), data.toByteArray(),
                        invalidationMask, destCIDs));
            }

            return reply.toArray(new SegmentListRecord[0]);
        } finally {
            // Closes whichever buffer is current, including one left open by an exception.
            data.close();
        }
    }

    @Override
    public PidSet[] listTransfers() throws Exception {
        // Orders by question, parameters and chunk number so readQuestions sees each question's
        // chunks together and in order.
        Cursor c = database.rawQuery("SELECT * FROM ReplyQuestion WHERE moveletUID = ? AND countNo = ? ORDER BY questionNum, parameterValues, dataChunkNum",
                new String[]{String.valueOf(replyMovelet.getMuid()), String.valueOf(replyMovelet.getSessionId())});

        try {
            return readQuestions(c);
        } finally {
            c.close();
        }
    }

    @Override
    public PidSet[] getReplies(short questionNumber) throws Exception {
        // questionNum is fixed here, so ordering by parameters and chunk number is enough for
        // readQuestions' grouping.
        Cursor c = database.rawQuery("SELECT * FROM ReplyQuestion WHERE moveletUID = ? AND countNo = ? AND questionNum = ? ORDER BY parameterValues, dataChunkNum",
                new String[]{String.valueOf(replyMovelet.getMuid()), String.valueOf(replyMovelet.getSessionId()), String.valueOf(questionNumber)});

        try {
            return readQuestions(c);
        } finally {
            c.close();
        }
    }

    @Override
    public PidSet[] fetchReplies(short questionNumber, long CID, byte[][] PIDs) throws Exception {
        // All chunks of the question are loaded and joined before filtering, including records
        // that matchesPids then rejects.
        PidSet[] all = getReplies(questionNumber);

        ArrayList<SegmentListRecord> matching = new ArrayList<>();
        for (PidSet question : all) {
            SegmentListRecord repQ = (SegmentListRecord) question;
            // The cast holds because readQuestions builds only SegmentListRecord objects.
            if (repQ.matchesPids(CID, PIDs))
                matching.add(repQ);
        }

        return matching.toArray(new SegmentListRecord[0]);
    }

    @Override
    public PidSet[] fetchReplies(long CID,
                                       byte[][] PIDs, short minQuestionNumber) throws Exception {
        // Keeps records whose PIDs match and whose group is at least minQuestionNumber; group is
        // the value addReply stores as qCountNorm. For example, with minQuestionNumber 3, matching
        // records with group 2 are dropped and those with group 3 or 5 are kept.
        PidSet[] all = listTransfers();

        List<SegmentListRecord> matchingQuestions = new ArrayList<>();
        for (PidSet question : all) {
            SegmentListRecord repQ = (SegmentListRecord) question;

            if (repQ.matchesPids(CID, PIDs)) {
                if (repQ.group < minQuestionNumber)
                    continue;

                matchingQuestions.add(repQ);
            }
        }

        return matchingQuestions.toArray(new SegmentListRecord[0]);
    }

    @Override
    public boolean hasReply(PidSet reply) {
        // Decides by type only and does not query the table; every record readQuestions and
        // addReply return is a SegmentListRecord.
        return reply instanceof SegmentListRecord;
    }

    @Override
    public PidSet addReply(PidSet r) throws Exception {
        // r is copied into a SegmentListRecord, which is written and returned. Each row gets the
        // set's muid and session id, question.version as questionNum and the parameter string;
        // with dataChunkNum these identify the row.
        SegmentListRecord question = new SegmentListRecord(r);
        ContentValues values = new ContentValues();
        try {
            values.put("moveletUID", replyMovelet.getMuid());
            values.put("countNo", replyMovelet.getSessionId());
            values.put("questionNum", question.version);
            values.put("parameterValues", question.getParameterValues());
            values.put("qCountNorm", question.group);
            values.put("numItems", question.pidCount);

            values.put("invalidationMask", Serializer.nullableLongToBytes(question.invalidation));

            values.put("compressedData", question.payload);

            // Non-empty data gets one row per chunk. The same ContentValues is reused, so data and
            // dataChunkNum are overwritten on each pass. Example: three chunks give rows 0, 1 and
            // 2, and only row 0 carries qCountNorm, numItems, invalidationMask and compressedData.
            if (!DataUtils.isEmpty(question.getData())) {
                byte[][] split = ByteChunker.splitIntoChunks(question.getData());
                for (int i = 0; i < split.length; i++) {
                    // Only the first chunk row carries the question's metadata.
                    if (i == 1) {
                        // Removing these at i == 1 is enough, because later passes reuse the same
                        // values, which no longer hold these keys.
                        values.remove("qCountNorm");
                        values.remove("numItems");
                        values.remove("invalidationMask");
                        values.remove("compressedData");
                    }

                    values.put("data", split[i]);
                    values.put("dataChunkNum", (short) i);

                    database.insertOrThrow("ReplyQuestion", null, values);
                }
            } else {
                // Empty data still gets one row, chunk 0, with all metadata, so readQuestions
                // still lists the question.
                values.put("data", question.getData());
                values.put("dataChunkNum", (short) 0);

                database.insertOrThrow("ReplyQuestion", null, values);
            }
        } finally {
            values.clear();
        }

        return question;
    }

    @Override
    public void removeReply(PidSet question) throws Exception {
        // Deletes every chunk row of the question. With non-blank parameters, only rows with that
        // exact parameter string are removed. With blank ones, all rows for that questionNum are
        // removed, whatever their parameterValues.
        if (!StringUtils2.isBlank(question.getParameterValues())) {
            String[] whereArgs = new String[]{
                    String.valueOf(replyMovelet.getMuid()),
                    String.valueOf(replyMovelet.getSessionId()),
                    String.valueOf(question.version),
                    question.getParameterValues()
            };

            database.delete("ReplyQuestion",
                    "moveletUID = ? AND countNo = ? AND questionNum = ? AND parameterValues = ?",
                    whereArgs);
        } else {
            String[] whereArgs = new String[]{
                    String.valueOf(replyMovelet.getMuid()),
                    String.valueOf(replyMovelet.getSessionId()),
                    String.valueOf(question.version)
            };

            database.delete("ReplyQuestion", "moveletUID = ? AND countNo = ? AND questionNum = ?",
                    whereArgs);
        }
    }

    public static int countPendingMovelets(SQLiteDatabase database) throws Exception {
        // Counts header rows with flag 1, the flag the pending listings below also select.
        // COUNT(*) yields one row even with no matches, so 0 is returned then.
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM ReplyMovelet WHERE flag = 1",
                null);

        try {
            if (!c.moveToFirst())
                return -1;

            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Each constructor runs its own query to reload its row, so this issues one query per header
     * row on top of the scan. The array is sized by getCount and filled in cursor order.
     */
    public static TransferStore[] loadAllReplySets(SQLiteDatabase database) throws Exception {
        int index = 0;
        Cursor c = database.rawQuery("SELECT * FROM ReplyMovelet", null);

        try {
            TransferStore[] replySets = new TransferStore[c.getCount()];
            while (c.moveToNext()) {
                int muid = c.getInt(0);
                int countNumber = c.getInt(1);

                replySets[index] = new ReplyDataAccessDB(database, muid, countNumber);

                index++;
            }

            return replySets;
        } finally {
            c.close();
        }
    }

    /**
     * Entries are {muid, sessionId} arrays from readKey, the form the Object-key constructor
     * accepts.
     */
    public static Object[] listPendingCounts(SQLiteDatabase database, int muid) throws Exception {
        int index = 0;
        Cursor c = database.rawQuery("SELECT moveletUID, countNo FROM ReplyMovelet WHERE moveletUID = ? AND flag = 1", new String[]{String.valueOf(muid)});
        try {
            Object[] pendingCounts = new Object[c.getCount()];
            while (c.moveToNext()) {
                pendingCounts[index] = readKey(c);
                index++;
            }

            return pendingCounts;
        } finally {
            c.close();
        }
    }

    public static TransferStore loadUnfinishedReplySet(SQLiteDatabase database, int muid) throws Exception {
        // SQLite matches column names case-insensitively, so moveletUid names the same column as
        // moveletUID elsewhere. Only the first flag-0 row is used; with none, null is returned.
        Cursor c = database.rawQuery("SELECT * FROM ReplyMovelet WHERE moveletUid= ? AND flag = 0",
                new String[]{String.valueOf(muid)});

        try {
            if (!c.moveToFirst())
                return null;

            int sessionID = c.getInt(1);
            return new ReplyDataAccessDB(database, muid, sessionID);
        } finally {
            c.close();
        }
    }

    /**
     * Lists every header row's key as a VersionPair, whatever its flag.
     */
    public static Object[] listAllKeys(SQLiteDatabase database) throws Exception {
        int index = 0;
        Cursor c = database.rawQuery("SELECT * FROM ReplyMovelet", null);

        try {
            Object[] replySetKeys = new Object[c.getCount()];
            while (c.moveToNext()) {
                int muid = c.getInt(0);
                int countNumber = c.getInt(1);
                replySetKeys[index] = new VersionPair(muid, countNumber);

                index++;
            }

            return replySetKeys;
        } finally {
            c.close();
        }
    }

    /**
     * Reads the current row's columns 0 and 1, which fits both SELECT * and the two-column selects
     * because the key columns come first; the ints are boxed to Integer.
     */
    private static Object[] readKey(Cursor c) throws Exception {
        int muid = c.getInt(0);
        int sessionId = c.getInt(1);

        return new Object[]{muid, sessionId};
    }

    public static Object[] listPendingByPriority(int minPriority, SQLiteDatabase database) throws Exception {
        // Only the sign of minPriority matters: positive selects pending rows with uploadPrio
        // above 0, negative those below 0, and zero those equal to 0. For example, minPriority 5
        // still returns a row with priority 1. Descending order puts -1 before -4, and the zero
        // band is unordered.
        String sql = minPriority > 0 ?
                "SELECT moveletUID, countNo FROM ReplyMovelet WHERE flag = 1 AND uploadPrio > 0 ORDER BY uploadPrio DESC" :
                minPriority < 0 ?
                "SELECT moveletUID, countNo FROM ReplyMovelet WHERE flag = 1 AND uploadPrio < 0 ORDER BY uploadPrio DESC" :
                "SELECT moveletUID, countNo FROM ReplyMovelet WHERE flag = 1 AND uploadPrio = 0";

        Cursor c = database.rawQuery(sql, null);
        try {
            Object[] pendingSets = new Object[c.getCount()];
            int index = 0;
            while (c.moveToNext()) {
                pendingSets[index] = readKey(c);
                index++;
            }

            return pendingSets;
        } finally {
            c.close();
        }
    }
}
