package com.zenlaro.client.android.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Open and close counter for not locking the database.
 */
public final class DatabaseManager {

    private static DatabaseManager instance;
    private static DatabaseHelper mDatabaseHelper;

    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    /**
     * Only the helper from the first call is kept; helpers passed later are ignored.
     */
    public static synchronized DatabaseManager getInstance(NotificationDatabaseHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
        return instance;
    }

    /**
     * Opens the database on the first call and counts further calls.
     */
    public final synchronized SQLiteDatabase open() {
        // Only the first open creates the connection; later calls share it.
        mOpenCounter++;
        if (mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Closes the database once every open call has been matched by a close call.
     */
    public final synchronized void close() {
        // Each open must be matched by exactly one close. The last close shuts the connection, and
        // the next open reopens it.
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
