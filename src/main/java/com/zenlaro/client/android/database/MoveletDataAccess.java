/*
 * Stores movelets in two SQLite tables: one Movelet row per movelet, and Question rows that hold
 * each question split into numbered data chunks. Static methods define, query, insert and delete
 * movelets. loadMovelet and insertMovelet return an instance bound to one database and one movelet
 * record, whose moveletUID keys every question it reads or writes through the RecordStore methods.
 * addQuestion writes a question's chunks in order and readQuestion joins them again.
 * updateQuestion deletes a question's rows before adding it anew, since inserts fail on an
 * existing key.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.d.d.a.records.IntRecord;
import com.bridelin.zenlaro.client.d.d.a.records.ItemListRecord;
import com.bridelin.util.DataUtils;
import com.zenlaro.client.android.io.chunk.ByteChunker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Data access for movelet tables.
 */
public class MoveletDataAccess implements RecordStore {
    private static final String TAG = MoveletDataAccess.class.getSimpleName();
    /**
     * Every instance method reads and writes through this handle; this class neither opens nor
     * closes it.
     */
    private final SQLiteDatabase database;
    /**
     * Record of the movelet this instance serves. Its muid selects the Question rows in
     * readQuestion, addQuestion and updateQuestion.
     */
    private final IntRecord movelet;

    /**
     * Adds the definitions of the Movelet and Question tables to the given list.
     */
    public static void createTableDefinitions(List<KeyedItems> tables) {
        // Both statements use IF NOT EXISTS, so running them on a database that already has the
        // tables changes nothing.
        tables.add(new KeyedItems("Movelet",
                "CREATE TABLE IF NOT EXISTS Movelet " +
                        "(moveletUID INTEGER PRIMARY KEY, moveletCount INTEGER, filterValue BLOB, " +
                        "flag INTEGER, compressedData BLOB, ackTimestamp INTEGER)"
        ));
        // One row per data chunk, so a question can span several rows under the composite key.
        // readQuestion reads numAnswers, data and compressedData by positions 2, 3 and 5.
        tables.add(new KeyedItems("Question",
                "CREATE TABLE IF NOT EXISTS Question " +
                        "(moveletUID INTEGER, questionNum INTEGER, numAnswers INTEGER, data BLOB, " +
                        "dataChunkNum INTEGER, compressedData BLOB, PRIMARY KEY(moveletUID, questionNum, dataChunkNum))"
        ));
    }

    /**
     * Empties both tables but keeps their definitions, so later inserts need no schema setup.
     */
    public static void deleteAll(SQLiteDatabase database) throws SQLException {
        database.execSQL("DELETE FROM Movelet");
        database.execSQL("DELETE FROM Question");
    }

    /**
     * Removes the movelet and all its questions.
     */
    public static void deleteById(SQLiteDatabase database, int moveletId) throws Exception {
        // Both deletes match on moveletUID alone, so every question and every chunk row of the
        // movelet is removed too. An unknown id deletes nothing and raises no error.
        String[] where = new String[]{String.valueOf(moveletId)};
        database.delete("Movelet", "moveletUID = ?", where);
        database.delete("Question", "moveletUID = ?", where);
    }

    /**
     * Loads a movelet by identifier.
     */
    public static MoveletDataAccess loadMovelet(SQLiteDatabase database, int moveletId) throws Exception {
        String selectSql = "SELECT * FROM Movelet WHERE moveletUID = ?";
        Cursor query = database.rawQuery(selectSql, new String[]{String.valueOf(moveletId)});
        try {
            // If no row has this id, the method returns null rather than throwing.
            if (!query.moveToFirst()) return null;

            // Positions follow the column order of the Movelet CREATE TABLE statement, because the
            // query selects all columns: 1 moveletCount, 2 filterValue, 3 flag, 4 compressedData,
            // 5 ackTimestamp.
            short moveletCount = query.getShort(1);
            byte[] filterValue = query.getBlob(2);
            // The flag column is read as a short and narrowed to a byte, so only its low eight
            // bits are kept.
            byte flags = (byte) query.getShort(3);
            byte[] encryptedData = query.getBlob(4);
            long stamp = query.getLong(5);

            IntRecord andRestore = new IntRecord(moveletId, moveletCount, filterValue, flags, encryptedData, stamp);
            return new MoveletDataAccess(database, andRestore);
        } finally {
            query.close();
        }
    }

    /**
     * Inserts a movelet into the database.
     *
     * @param movelet Contains the movelet to insert.
     */
    public static MoveletDataAccess insertMovelet(SQLiteDatabase database, Movelet movelet) throws Exception {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("moveletUID", movelet.muid);
            contentValues.put("moveletCount", movelet.messageCount);
            contentValues.put("filterValue", movelet.primaryData);
            contentValues.put("flag", movelet.flags);
            contentValues.put("compressedData", movelet.encryptedData);
            contentValues.put("ackTimestamp", movelet.stamp);

            // Throws if a movelet with the same moveletUID is already stored, since that column is
            // the primary key.
            database.insertOrThrow("Movelet", null, contentValues);
            return new MoveletDataAccess(database, movelet);
        } finally {
            contentValues.clear();
        }
    }

    public static int[] findMoveletIds(SQLiteDatabase database, byte[] action) throws Exception {
        String sql = "SELECT moveletUID, filterValue FROM Movelet";
        Cursor query = database.rawQuery(sql, null);
        List<Integer> set = new ArrayList<>();

        // An empty action selects every movelet without looking at filterValue.
        boolean empty = DataUtils.isEmpty(action);
        try {
            while (query.moveToNext()) {
                if (empty) {
                    set.add(query.getInt(0));
                } else {
                    byte[] value = query.getBlob(1);
                    // With a non-empty action, a row matches when its filterValue is empty or has
                    // exactly the action's bytes. For action {1, 2}, a row with no filter and a
                    // row with {1, 2} are returned, while a row with {3} is skipped.
                    if (!DataUtils.isEmpty(value) && !DataUtils.contentEquals(value, action)) continue;
                    set.add(query.getInt(0));
                }
            }

            // Copies the boxed ids into a plain int array; no matches give an array of length 0.
            int[] results = new int[set.size()];
            for (int i = 0; i < set.size(); i++) {
                results[i] = set.get(i);
            }
            return results;
        } finally {
            query.close();
        }
    }

    /**
     * Maps each stored moveletUID to its ackTimestamp; an empty table gives an empty map.
     */
    public static Hashtable loadMoveletTable(SQLiteDatabase database) throws Exception {
        String sql = "SELECT moveletUID, ackTimestamp FROM Movelet";
        Cursor query = database.rawQuery(sql, null);

        Hashtable<Integer, Long> d = new Hashtable<>();
        try {
            while (query.moveToNext()) {
                d.put(new Integer(query.getInt(0)), new Long(query.getLong(1)));
            }
            return d;
        } finally {
            query.close();
        }
    }

    /**
     * Called only from loadMovelet, after its row was found, and from insertMovelet, after its row
     * was inserted.
     */
    private MoveletDataAccess(SQLiteDatabase database, Movelet m) {
        this.database = database;
        this.movelet = new IntRecord(m);
    }

    @Override
    public final Movelet getMeta() throws Exception {
        // Returns the held record itself. Changes to it are not stored until saveMovelet is
        // called.
        return movelet;
    }

    /**
     * Loads and returns the question with the given question number.
     */
    @Override
    public final Question readQuestion(short questionNumber) throws Exception {
        // Ordering by dataChunkNum joins the chunks in the order addQuestion split them.
        String selectSql = "SELECT * FROM Question where moveletUID = ? AND questionNum = ? ORDER BY dataChunkNum";
        Cursor query = database.rawQuery(selectSql, new String[]{String.valueOf(movelet.muid), String.valueOf(questionNumber)});
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            // If this movelet has no row for the question number, the method returns null.
            if (!query.moveToFirst()) return null;

            // numAnswers and compressedData come from the first chunk row only, because
            // addQuestion stores them on chunk 0 and leaves them out of later chunks.
            int numAnswers = query.getInt(2);
            byte[] compressedData = query.getBlob(5);

            // Appends each row's data blob, starting with the current first row, until the cursor
            // passes the last one. Three chunks of 4, 4 and 2 bytes give 10 bytes of entries.
            while (!query.isAfterLast()) {
                data.write(query.getBlob(3));
                query.moveToNext();
            }

            ItemListRecord itemListRecord = new ItemListRecord(questionNumber, numAnswers, data.toByteArray(), compressedData);
            return itemListRecord;

        } finally {
            query.close();
            data.close();
        }
    }

    @Override
    public final void saveMovelet(Movelet m) throws Exception {
        // Only IntRecord instances are accepted. Any other Movelet raises a RuntimeException
        // before anything is written.
        if (!(m instanceof IntRecord)) {
            throw new RuntimeException("MoveletDataaccessFileIO modifyMovelet, movelet is not an instance" +
                    " of MoveletFileIO");
        }
        ContentValues contentValues = new ContentValues();
        try {
            // ackTimestamp is not written here; updateStamp changes it on its own. muid
            // serves only as the key.
            contentValues.put("moveletCount", m.messageCount);
            contentValues.put("filterValue", m.primaryData);
            contentValues.put("flag", m.flags);
            contentValues.put("compressedData", m.encryptedData);

            String[] where = new String[]{String.valueOf(m.muid)};
            // The row is chosen by the given record's muid, not by this instance's record. If no
            // row matches, nothing changes and no error is raised.
            database.update("Movelet", contentValues, "moveletUID = ?", where);
        } finally {
            contentValues.clear();
        }
    }

    @Override
    public final void updateStamp(int moveletId, long stamp) throws Exception {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("ackTimestamp", stamp);
            String[] where = new String[]{String.valueOf(moveletId)};
            // Writes only ackTimestamp for the given id, which need not be this instance's
            // movelet. An unknown id changes no row.
            database.update("Movelet", contentValues, "moveletUID = ?", where);
        } finally {
            contentValues.clear();
        }
    }

    /**
     * Inserts the given question into the database, split into data chunks.
     */
    @Override
    public final void addQuestion(Question q) throws Exception {
        ItemListRecord itemListRecord = new ItemListRecord(q);
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("moveletUID", movelet.muid);
            contentValues.put("questionNum", itemListRecord.questionNumber);
            contentValues.put("numAnswers", itemListRecord.answerCount);
            contentValues.put("compressedData", itemListRecord.encryptedBlock);

            // Non-empty entries are split by ByteChunker and stored as one row per chunk, numbered
            // upward from 0.
            if (!DataUtils.isEmpty(itemListRecord.encodeEntries())) {
                byte[][] chunks = ByteChunker.splitIntoChunks(itemListRecord.encodeEntries());
                int i = 0;
                for (int n = chunks.length; i < n; i++) {
                    // From the second chunk on, numAnswers and compressedData are dropped from the
                    // values, so only chunk 0 carries them. Entries split into three chunks give
                    // rows 0, 1 and 2, with those columns set on row 0 alone.
                    if (i == 1) {
                        contentValues.remove("numAnswers");
                        contentValues.remove("compressedData");
                    }
                    // The same ContentValues is reused, so each put replaces the previous chunk's
                    // data and number.
                    contentValues.put("data", chunks[i]);
                    contentValues.put("dataChunkNum", (short) i);
                    // Throws if a row with the same moveletUID, questionNum and chunk number
                    // exists. Replacing a question goes through updateQuestion.
                    database.insertOrThrow("Question", null, contentValues);
                }
            } else {
                // Empty entries still get a single chunk-0 row, so readQuestion can find the
                // question.
                contentValues.put("data", itemListRecord.encodeEntries());
                contentValues.put("dataChunkNum", (short) 0);
                database.insertOrThrow("Question", null, contentValues);

            }
        } finally {
            contentValues.clear();
        }

    }

    /**
     * Deletes the stored rows of the question and inserts the given question again.
     */
    @Override
    public final void updateQuestion(Question q) throws Exception {
        // Deleting every chunk row of the question first means a new version with fewer chunks
        // leaves no old chunk behind, and addQuestion can insert without hitting the primary key.
        // With three old chunks and two new ones, old chunk 2 is removed rather than kept.
        String[] where = new String[]{String.valueOf(movelet.muid), String.valueOf(q.questionNumber)};
        database.delete("Question", "moveletUID = ? AND questionNum = ?", where);

        addQuestion(q);
    }
}
