package com.zenlaro.client.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data access for the property table.
 */
public final class PropertyDataAccess {

    /**
     * @return Returns the BLOB value of the given property, or null if it is not stored.
     */
    public static byte[] getPropertyValue(SQLiteDatabase database, int propertyId) throws Exception {
        // If several rows share the id, only the first row's value is returned.
        Cursor query = database.rawQuery("SELECT value FROM Property WHERE propertyId = ?", new String[]{String.valueOf(propertyId)});

        try {
            if (!query.moveToFirst()) return null;

            return query.getBlob(0);

        } finally {
            query.close();
        }
    }

}
