/*
 * Reads data containers stored as chunked rows of the DataContainer table, scoped to one namespace
 * fixed at construction. getNamespaces lists the namespaces present, listSectionNames lists the
 * distinct container names within this namespace, and openSection joins every chunk row of one
 * container, in compressedDataChunkNum order, into a single FileEntry. Each method opens and
 * closes its own cursor.
 */
package com.zenlaro.client.android.reply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.cache.SectionSource;
import com.bridelin.zenlaro.client.question.reply.VariableRecord;
import com.bridelin.zenlaro.client.sync.message.FileEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite based implementation of {@link SectionSource} reading the
 * 'DataContainer' table, filtered by namespace.
 * <p/>
 * The container names can be enumerated by {@link #listSectionNames()} and an
 * individual container can be read by {@link #openSection(String)}.
 */
public final class DataContainerDao implements SectionSource {

    private final SQLiteDatabase db;
    /**
     * Bound as a query parameter in both instance queries, so rows of other namespaces are never
     * returned by them.
     */
    private String namespace;

    /**
     * Needs no instance; returns each distinct namespace once, or an empty array for an empty
     * table.
     */
    public static String[] getNamespaces(final SQLiteDatabase db) throws Exception {
        final String sql = "SELECT DISTINCT(namespace) FROM DataContainer";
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

    public DataContainerDao(final SQLiteDatabase db, final String namespace) {
        this.namespace = namespace;
        this.db = db;
    }

    /**
     * Returns each container name once because of DISTINCT, since a container spanning several
     * chunk rows appears once per chunk.
     */
    @Override
    public final String[] listSectionNames() throws Exception {
        final String sqlSelect = "SELECT DISTINCT(containerName) FROM DataContainer";
        final String sql;
        final Cursor cursor;
        final String filter = null;
        if (StringUtils2.isBlank(filter)) {
            sql = sqlSelect + " WHERE namespace = ?";
            cursor = db.rawQuery(sql, new String[]{
                    namespace
            });
        } else {
            sql = sqlSelect +
                    " WHERE containerName LIKE ? AND namespace= ?";
            cursor = db.rawQuery(sql, new String[]{
                    filter + "%",
                    namespace
            });
        }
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
     * Returns null when the container has no row in this namespace. Otherwise two values are read
     * once from the first row, and the blob of every row is appended in query order, e.g. chunks
     * 0, 1 and 2 of 100, 100 and 40 bytes yield one 240-byte array.
     */
    @Override
    public final VariableRecord openSection(final String sectionName) throws Exception {
        final String sql =
                "SELECT * FROM DataContainer WHERE containerName = ? AND namespace = ? ORDER BY compressedDataChunkNum";
        final Cursor cursor = db.rawQuery(sql, new String[]{
                sectionName,
                namespace
        });
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            // SELECT * returns columns in table order, so these positional reads depend on the
            // DataContainer column order.
            final short uploadPrio = cursor.getShort(2);
            final long compressedDataSize = cursor.getLong(3);

            // Chunks are concatenated in the order given by the query.
            while (!cursor.isAfterLast()) {
                final byte[] compressedData = cursor.getBlob(4);
                baos.write(compressedData);
                cursor.moveToNext();
            }

            return new FileEntry(sectionName, uploadPrio,
                    compressedDataSize, baos.toByteArray());
        } finally {
            cursor.close();
            baos.close();
        }
    }
}
