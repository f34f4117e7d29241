/*
 * Defines the Error table schema and reads its rows back as records. addErrorTable contributes the
 * CREATE statement to a caller's table list, and getTables deserializes the errData blob of every
 * row into one ObjectRecord each, returning them in an array whose length is the row count.
 */
package com.zenlaro.client.android.reply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlaro.client.android.database.KeyedItems;
import com.bridelin.zenlaro.client.cache.TableProvider;
import com.bridelin.zenlaro.client.question.reply.ErrorRecord;
import com.bridelin.zenlaro.client.sync.message.ObjectRecord;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

/**
 * SQLite based implementation of {@link TableProvider} to access the 'Error' table.
 * {@link #getTables()}
 */
public class ErrorLog implements TableProvider {

    private final SQLiteDatabase db;
    private static final String tag = ErrorLog.class.getSimpleName();

    /**
     * Appends to the list rather than replacing it. The primary key spans code, movelet, time and
     * message hash, so two rows can share an error code only if one of the other three differs.
     */
    public static void addErrorTable(final List<KeyedItems> tsTables) {
        tsTables.add(new KeyedItems("Error",
                "CREATE TABLE IF NOT EXISTS Error (" +
                        "errCode INTEGER, " +
                        "errSeverity INTEGER, " +
                        "errMoveletID INTEGER, " +
                        "errTime INTEGER, " +
                        "errMsg TEXT, " +
                        "errMsgHash INTEGER, " +
                        "errData BLOB, " +
                        "PRIMARY KEY(errCode, errMoveletID, errTime, errMsgHash)" +
                        ")")
        );
    }

    public ErrorLog(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Only column 6, errData, is read; the other columns are ignored. Each blob is parsed with
     * readFields from a DataInputStream, so a row whose errData is null makes the
     * ByteArrayInputStream constructor throw and the whole call fails.
     */
    @Override
    public final ErrorRecord[] getTables() throws Exception {
        final String sql = "SELECT * FROM Error";
        final Cursor cursor = db.rawQuery(sql, null);
        final ErrorRecord[] errorRecords;
        try {
            errorRecords = new ErrorRecord[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                final byte[] data = cursor.getBlob(6);
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                final DataInputStream dataInputStream = new DataInputStream(inputStream);
                final ObjectRecord entry = new ObjectRecord();
                entry.readFields(dataInputStream);
                errorRecords[i] = entry;
                i++;
            }
        } finally {
            cursor.close();
        }
        return errorRecords;
    }
}
