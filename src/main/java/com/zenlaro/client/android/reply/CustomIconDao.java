/*
 * Reads custom icons from the CustomIcons table of the database it is given. readBlob fetches one
 * icon's bytes by id and getBlobIds lists every stored id, each call running its own query and
 * closing its cursor before returning.
 */
package com.zenlaro.client.android.reply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.cache.BlobSource;

/**
 * SQLite based implementation of {@link BlobSource} giving access to the
 * 'CustomIcons' table.
 */
public final class CustomIconDao implements BlobSource {
    private final SQLiteDatabase db;

    public CustomIconDao(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns the value blob of the row whose customIconID equals id, or null when no row matches;
     * the id is bound as its decimal string.
     */
    @Override
    public final byte[] readBlob(final short id) throws Exception {
        final String sql = "SELECT value FROM CustomIcons WHERE customIconID = ?";
        final Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getBlob(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The array is sized from the cursor's row count before iterating, so it holds one entry per
     * row; an empty table gives an empty array.
     */
    @Override
    public final short[] getBlobIds() {
        final String sql =
                "SELECT customIconID FROM CustomIcons";
        final Cursor cursor = db.rawQuery(sql, new String[]{});
        final short[] strings;
        try {
            strings = new short[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                strings[i] = cursor.getShort(0);
                i++;
            }
        } finally {
            cursor.close();
        }
        return strings;
    }
}
