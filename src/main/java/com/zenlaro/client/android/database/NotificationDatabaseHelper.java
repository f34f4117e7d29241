/*
 * Configures the notification database: schema version 15, a file whose name joins "data_V15" and
 * "MN", and a single MoveletNotification table keyed by moveletUID.
 */
package com.zenlaro.client.android.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the database holding the movelet notifications.
 */
public final class NotificationDatabaseHelper extends DatabaseHelper {
    public NotificationDatabaseHelper(Context applicationContext) {
        super(applicationContext, "data_V15", "MN", createTables(), 15);
    }

    private static List<KeyedItems> createTables() {
        List<KeyedItems> tables = new ArrayList<>();

        // IF NOT EXISTS makes the statement do nothing when the table is already there.
        tables.add(new KeyedItems("MoveletNotification",
                "CREATE TABLE IF NOT EXISTS MoveletNotification " +
                        "(moveletUID INTEGER PRIMARY KEY, syncPrio INTEGER, " +
                        " isDeleteNotification INTEGER, isValid INTEGER, " +
                        "useRingtone INTEGER, isForNotificationCenter INTEGER, " +
                        "compressedData BLOB)"
        ));

        return tables;
    }
}
