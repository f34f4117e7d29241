/*
 * Reads movelets and their questions from the Movelet and Question tables and exposes one movelet
 * as a Form. Static helpers contribute both table schemas, look up movelet ids matching a filter,
 * and load one Movelet row into a BlockResponse, which loadMovelet wraps in an instance bound to
 * the same database. That instance lists the movelet's question numbers and reassembles a question
 * from its chunk rows on demand, keyed by the movelet's muid.
 */
package com.zenlaro.client.android.reply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.util.DataUtils;
import com.zenlaro.client.android.database.KeyedItems;
import com.bridelin.zenlaro.client.cache.Form;
import com.bridelin.zenlaro.client.question.reply.Movelet;
import com.bridelin.zenlaro.client.question.reply.Question;
import com.bridelin.zenlaro.client.sync.message.BlockResponse;
import com.bridelin.zenlaro.client.sync.message.PageResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The sqlite variant of a movelet with its questions, read from the
 * 'Movelet' and 'Question' tables.
 */
public class MoveletStore implements Form {
    private final SQLiteDatabase db;
    /**
     * Row data of the loaded movelet; its muid keys every Question query of this instance.
     */
    private final BlockResponse movelet;
    private static final String tag = MoveletStore.class.getSimpleName();

    /**
     * The positional cursor reads in this class assume the column order declared here; the
     * Question key includes dataChunkNum so one question may span several rows.
     */
    public static void addMoveletTables(final List<KeyedItems> tables) {
        tables.add(new KeyedItems("Movelet",
                "CREATE TABLE IF NOT EXISTS Movelet (" +
                        "moveletUID INTEGER PRIMARY KEY, " +
                        "moveletCount INTEGER, " +
                        "filterValue BLOB, " +
                        "flag INTEGER, " +
                        "compressedData BLOB" +
                        ")")
        );

        tables.add(new KeyedItems("Question",
                "CREATE TABLE IF NOT EXISTS Question (" +
                        "moveletUID INTEGER, " +
                        "questionNum INTEGER, " +
                        "numAnswers INTEGER, " +
                        "data BLOB, " +
                        "dataChunkNum INTEGER, " +
                        "compressedData BLOB, " +
                        "PRIMARY KEY(moveletUID, questionNum, dataChunkNum)" +
                        ")")
        );
    }

    /**
     * Returns null when no Movelet row has this id, so callers must check the result before use.
     */
    public static MoveletStore loadMovelet(final SQLiteDatabase db, final int moveletUID) throws Exception {
        final String sql = "SELECT * FROM Movelet WHERE moveletUID = ?";
        final Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(moveletUID)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            final short moveletCount = cursor.getShort(1);
            final byte[] filterValue = cursor.getBlob(2);
            // Only the low 8 bits of flag are kept, e.g. a stored 300 becomes 44.
            final byte flag = (byte) cursor.getShort(3);
            final byte[] compressedData = cursor.getBlob(4);
            final BlockResponse movelet = new BlockResponse(moveletUID, moveletCount, filterValue, flag, compressedData);

            return new MoveletStore(db, movelet);
        } finally {
            cursor.close();
        }
    }

    /**
     * An empty filter returns every movelet id. Otherwise a row is kept if its own filterValue is
     * empty or has the same content as filter, e.g. filter {1,2} keeps rows with {} and {1,2} but
     * drops {3}. Ids keep the cursor's row order.
     */
    public static int[] findMoveletIds(final SQLiteDatabase db, final byte[] filter) throws Exception {
        final String sql = "SELECT moveletUID, filterValue FROM Movelet";
        final Cursor cursor = db.rawQuery(sql, null);
        final List<Integer> l = new ArrayList<Integer>();
        final int[] ds;
        try {
            boolean returnAll = DataUtils.isEmpty(filter);
            while (cursor.moveToNext()) {
                if (returnAll) {
                    l.add(cursor.getInt(0));
                } else {
                    final byte[] elementFilter = cursor.getBlob(1);
                    // Movelets without filter are always returned.
                    if (DataUtils.isEmpty(elementFilter) || DataUtils.contentEquals(elementFilter, filter)) {
                        l.add(cursor.getInt(0));
                    }
                }
            }
            // Copied into an int array because the list holds boxed Integers.
            ds = new int[l.size()];
            for (int i = 0; i < l.size(); i++) {
                ds[i] = l.get(i);
            }
        } finally {
            cursor.close();
        }

        return ds;
    }

    /**
     * Private: instances come only from loadMovelet, which has already read the Movelet row.
     */
    private MoveletStore(final SQLiteDatabase db, final Movelet movelet) {
        this.db = db;
        this.movelet = new BlockResponse(movelet);
    }

    @Override
    public final Movelet getSection() throws Exception {
        return movelet;
    }

    /**
     * Filters on dataChunkNum = 0 so each question is listed once however many chunk rows it has;
     * a question stored without a chunk 0 row is not listed.
     */
    @Override
    public final short[] getItemIds() throws Exception {
        final String sql = "SELECT questionNum FROM Question where moveletUID = ? and dataChunkNum=0";
        final Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(movelet.muid)});
        final List<Short> shorts = new ArrayList<Short>();
        final short[] ds;
        try {
            while (cursor.moveToNext()) {
                shorts.add(cursor.getShort(0));
            }
            ds = new short[shorts.size()];
            for (int i = 0; i < shorts.size(); i++) {
                ds[i] = shorts.get(i);
            }
        } finally {
            cursor.close();
        }
        return ds;
    }

    /**
     * Returns null if the question has no rows. numAnswers and compressedData come from the first
     * row, which has the lowest dataChunkNum after ORDER BY; the data blobs of all rows are
     * concatenated into the uncompressed payload.
     */
    @Override
    public final Question getItem(final short itemId) throws Exception {
        final String sql = "SELECT * FROM Question where moveletUID = ? AND questionNum = ? ORDER BY dataChunkNum";
        final Cursor cursor = db.rawQuery(sql, new String[]{
                String.valueOf(movelet.muid),
                String.valueOf(itemId)
        });
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            final int numAnswers = cursor.getInt(2);
            final byte[] compressedData = cursor.getBlob(5);

            // Chunks are concatenated in the order given by the query.
            while (!cursor.isAfterLast()) {
                final byte[] data = cursor.getBlob(3);
                baos.write(data);
                cursor.moveToNext();
            }

            final byte[] uncompressedData = baos.toByteArray();

            return new PageResponse(itemId, numAnswers, uncompressedData, compressedData);
        } finally {
            cursor.close();
            baos.close();
        }
    }
}
