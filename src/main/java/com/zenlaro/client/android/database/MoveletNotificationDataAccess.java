/*
 * Reads and writes movelet notifications in the MoveletNotification table, one row per moveletUID,
 * through static methods that each take an open database. Rows are inserted as valid, can later be
 * marked invalid or turned into deletion notifications, and are read back as FlagRecord objects.
 * readNotification reads columns by position, so it depends on the table's column order.
 * countUnread and isValid consider only rows that are not deletion notifications.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.bridelin.zenlaro.client.d.d.a.records.FlagRecord;
import com.zenlaro.client.android.push.PushListenerService;

import java.util.ArrayList;

/**
 * Data access for MoveletNotification table.
 */
public class MoveletNotificationDataAccess {

    public static void insertNotification(SQLiteDatabase database, FlaggedMovelet notification) throws Exception {
        // If a row already exists for this muid, the method returns without writing, so a repeated
        // notification keeps its stored state.
        if (findNotification(database, notification.muid) != null) return;

        ContentValues v = new ContentValues();

        try {
            // Fields map to columns as follows: status to syncPrio, signed to
            // isDeleteNotification, encrypted to useRingtone, and enabled to
            // isForNotificationCenter.
            v.put("moveletUID", notification.muid);
            v.put("syncPrio", notification.status);
            v.put("isDeleteNotification", notification.signed);
            // New notifications always start valid.
            v.put("isValid", true);
            v.put("useRingtone", notification.encrypted);
            v.put("isForNotificationCenter", notification.enabled);
            v.put("compressedData", notification.encryptedData);

            database.insertOrThrow("MoveletNotification", null, v);
        } finally {
            v.clear();
        }
    }

    public static void setValid(SQLiteDatabase database, int muid, boolean newValidState) {
        ContentValues v = new ContentValues();

        try {
            v.put("isValid", newValidState);
            String[] whereArgs = new String[]{String.valueOf(muid)};
            // An unknown muid updates no row and raises no error.
            database.update("MoveletNotification", v, "moveletUID=?", whereArgs);
        } finally {
            v.clear();
        }
    }

    /**
     * @return Number of unread and valid notifications
     */
    public static int countUnread(SQLiteDatabase database) {
        String sql = "SELECT COUNT(*) FROM MoveletNotification WHERE isDeleteNotification=? AND isValid=?";
        // Booleans are stored as 1 and 0, and the columns' integer affinity makes the text
        // arguments compare as numbers. A valid deletion notification is not counted.
        Cursor c = database.rawQuery(sql, new String[]{"0", "1"});

        int res = 0;

        try {
            if (c.moveToNext()) {
                res = c.getInt(0);
            }
        } finally {
            c.close();
        }

        return res;
    }

    /**
     * Turning a notification into a "deletion notification"
     *
     * @param moveletUID UID of the movelet to delete
     */
    public static void markDeleted(SQLiteDatabase database, int moveletUID) {
        ContentValues v = new ContentValues();

        try {
            v.put("isDeleteNotification", true);
            String[] whereArgs = new String[]{String.valueOf(moveletUID)};
            database.update("MoveletNotification", v, "moveletUID=?", whereArgs);
        } finally {
            v.clear();
        }
    }

    private static FlagRecord readNotification(Cursor c) throws Exception {
        // Positions 0 to 6 follow the MoveletNotification CREATE TABLE order, so callers must pass
        // a cursor on a SELECT * row. The index moves forward after each read.
        short c_ = 0;
        int moveletUID = c.getInt(c_++);
        byte syncPriority = (byte) c.getShort(c_++);
        // Integer flags become true when they are non-zero.
        boolean isDeleteNotification = c.getShort(c_++) != 0;
        boolean isValid = c.getShort(c_++) != 0;
        boolean useRingtone = c.getShort(c_++) != 0;
        boolean isForNotificationCenter = c.getShort(c_++) != 0;
        byte[] data = c.getBlob(c_);

        return new FlagRecord(moveletUID, syncPriority, isDeleteNotification, isValid, useRingtone, isForNotificationCenter, data);
    }

    /**
     * Removing a notification
     */
    public static void deleteNotification(SQLiteDatabase database, int moveletUID) throws Exception {
        String[] whereArgs = new String[]{String.valueOf(moveletUID)};
        database.delete("MoveletNotification", "moveletUID = ?", whereArgs);

        // Clears the whole shared collection of active movelet ids, not only this movelet's entry.
        if (PushListenerService.activeMoveletIds != null) {
            PushListenerService.activeMoveletIds.clear();
        }
    }

    /**
     * @return List of all currently available notifications
     */
    public static FlaggedMovelet[] getNotifications(SQLiteDatabase database) throws Exception {
        // Deletion notifications (flag 1) come before the rest (flag 0); the query sets no order
        // within each group.
        String sql = "SELECT * FROM MoveletNotification ORDER BY isDeleteNotification DESC";
        Cursor c = database.rawQuery(sql, new String[0]);

        ArrayList<FlaggedMovelet> notifications = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                FlagRecord notification = readNotification(c);
                notifications.add(notification);
            }
        } finally {
            c.close();
        }

        // If there are no rows, an empty array is returned.
        return notifications.toArray(new FlaggedMovelet[]{});
    }

    public static boolean isValid(SQLiteDatabase database, int notification) throws Exception {
        String sql = "SELECT isValid FROM MoveletNotification WHERE moveletUID=? AND isDeleteNotification=?";
        // Only a row that is not a deletion notification can count. A missing row, or a deletion
        // notification, gives false even when its isValid is 1.
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(notification), "0"});

        boolean res = false;

        try {
            if (c.moveToNext()) {
                res = c.getInt(0) == 1;
            }
        } finally {
            c.close();
        }

        return res;
    }

    public static FlagRecord findNotification(SQLiteDatabase database, int muid) throws Exception {
        String selectSql = "SELECT * FROM MoveletNotification WHERE moveletUID = ?";
        Cursor query = database.rawQuery(selectSql, new String[]{String.valueOf(muid)});

        try {

            // If no row has this muid, the method returns null.
            if (!query.moveToFirst()) return null;

            return readNotification(query);
        } finally {
            query.close();
        }
    }
}
