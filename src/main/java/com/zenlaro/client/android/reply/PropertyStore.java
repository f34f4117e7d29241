/*
 * Looks up one value blob in the Property table by propertyId, returning null when no row matches;
 * the cursor is closed on every path.
 */
package com.zenlaro.client.android.reply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gives access to the 'Property' table of the sqlite database.
 * {@link #getProperty(SQLiteDatabase, int)}
 */
public final class PropertyStore {

    public static byte[] getProperty(final SQLiteDatabase db, final int propertyId) throws Exception {
        final String sql = "SELECT value FROM Property WHERE propertyId = ?";
        // The int id is bound as its decimal string.
        final Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(propertyId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getBlob(0);
        } finally {
            cursor.close();
        }
    }
}
