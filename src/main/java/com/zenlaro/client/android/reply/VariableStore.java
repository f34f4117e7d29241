/*
 * Reads chunked variables for one namespace, choosing the table by the namespace object's type: an
 * Integer selects LocalVariable and anything else GlobalVariable. Static methods list the
 * namespaces present in each table, getColumnNames lists the variable names in this namespace, and
 * getColumn reassembles one variable from its chunk rows through readVariable, which also closes
 * the cursor.
 */
package com.zenlaro.client.android.reply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.cache.Table;
import com.bridelin.zenlaro.client.question.reply.Variable;
import com.bridelin.zenlaro.client.sync.message.NamedBlob;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite based implementation of {@link Table} giving access to the
 * 'LocalVariable' table (integer namespace) or the 'GlobalVariable' table
 * (string namespace).
 */
public final class VariableStore implements Table {
    private final SQLiteDatabase db;
    /**
     * Must be an Integer or a String, since getColumn casts any non-Integer to String.
     */
    private Object namespace;

    public static String[] getGlobalNamespaces(final SQLiteDatabase db) throws Exception {
        final String sql = "SELECT DISTINCT(namespace) FROM GlobalVariable";
        final Cursor cursor = db.rawQuery(sql, null);
        final List<String> l = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                l.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return l.toArray(new String[0]);
    }

    /**
     * The array is sized from the row count, one entry per distinct namespace.
     */
    public static int[] getLocalNamespaces(final SQLiteDatabase db) throws Exception {
        final String sql = "SELECT DISTINCT(namespace) FROM LocalVariable";
        final Cursor cursor = db.rawQuery(sql, null);
        final int[] ds;
        try {
            ds = new int[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                ds[i] = cursor.getInt(0);
                i++;
            }
        } finally {
            cursor.close();
        }

        return ds;
    }

    public VariableStore(final SQLiteDatabase db, final Object namespace) {
        this.db = db;
        this.namespace = namespace;
    }

    /**
     * String.valueOf turns an Integer namespace into its digits, e.g. 7 becomes "7"; SQLite
     * applies numeric affinity to that text when comparing it with the INTEGER namespace column,
     * so LocalVariable rows of namespace 7 match.
     */
    @Override
    public final String[] getColumnNames() {
        final String sql = namespace instanceof Integer ?
                "SELECT DISTINCT(variableName) FROM LocalVariable WHERE namespace=?" :
                "SELECT DISTINCT(variableName) FROM GlobalVariable WHERE namespace=?";
        final Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(namespace)});
        final String[] strings;
        try {
            strings = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                strings[i] = cursor.getString(0);
                i++;
            }
        } finally {
            cursor.close();
        }

        return strings;
    }

    /**
     * Takes over the cursor and closes it on every path. Returns null when the query found no
     * rows; otherwise the name comes from the first row and the data blobs of all rows are
     * appended in query order, so the caller's ORDER BY dataChunkNum fixes the byte order.
     */
    private static NamedBlob readVariable(final Cursor cursor) throws Exception {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            // Column 0 is variableName in both variable tables, which share the same column order.
            final String variableName = cursor.getString(0);

            // Chunks are concatenated in the order given by the query.
            while (!cursor.isAfterLast()) {
                final byte[] data = cursor.getBlob(2);
                baos.write(data);
                cursor.moveToNext();
            }

            return new NamedBlob(variableName, baos.toByteArray());
        } finally {
            cursor.close();
            baos.close();
        }
    }

    /**
     * Both branches select by variableName and namespace and sort by chunk number; only the table
     * and the bound form of the namespace differ.
     */
    @Override
    public final Variable getColumn(final String columnName) throws Exception {
        if (namespace instanceof Integer) {
            final Integer namespace = (Integer) this.namespace;
            final String sql =
                    "SELECT * FROM LocalVariable WHERE variableName=? AND namespace=? ORDER BY dataChunkNum";
            final Cursor cursor =
                    db.rawQuery(sql, new String[]{columnName, String.valueOf(namespace)});
            return readVariable(cursor);
        } else {
            final String namespace = (String) this.namespace;
            final String sql =
                    "SELECT * FROM GlobalVariable WHERE variableName = ? AND namespace = ? ORDER BY dataChunkNum";
            final Cursor cursor =
                    db.rawQuery(sql, new String[]{columnName, namespace});
            return readVariable(cursor);
        }
    }

}
