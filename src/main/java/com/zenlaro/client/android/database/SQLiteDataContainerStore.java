/*
 * Persists named byte containers in the DataContainer table, scoped by the namespace given at
 * construction. Each container is split into chunk rows numbered from 0, all sharing its name,
 * namespace, priority and timestamp; find joins them back in chunk order. Every stored container
 * has a chunk-0 row, so the static listing and counting helpers query chunk 0 to see each
 * container exactly once. store removes earlier rows for the name before inserting, so it replaces
 * rather than appends.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.ObjectStore;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.zenlaro.client.d.d.a.records.StringPair;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.io.chunk.ByteChunker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteDataContainerStore implements ObjectStore {
	private final SQLiteDatabase database;
	private String namespace;

	/**
	 * Lists containers across all namespaces, grouped by the sign of direction: positive selects
	 * uploadPrio above 0, negative below 0, and zero exactly 0. Higher priority comes first, then
	 * older creation time. Returns StringPair entries of name and namespace as an Object array.
	 */
	public static Object[] listContainers(final SQLiteDatabase database, final int direction) throws Exception {
		final Cursor cursor;
		if (direction > 0) {
			cursor = database.rawQuery("SELECT containerName, namespace FROM DataContainer WHERE compressedDataChunkNum = 0 AND uploadPrio > 0 ORDER BY uploadPrio DESC, creationTimestamp ASC", new String[0]);
		} else if (direction < 0) {
			cursor = database.rawQuery("SELECT containerName, namespace FROM DataContainer WHERE compressedDataChunkNum = 0 AND uploadPrio < 0 ORDER BY uploadPrio DESC, creationTimestamp ASC", new String[0]);
		} else {
			cursor = database.rawQuery("SELECT containerName, namespace FROM DataContainer WHERE compressedDataChunkNum = 0 AND uploadPrio = 0 ORDER BY creationTimestamp ASC", new String[0]);
		}

		final List<StringPair> entries = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String nameSpace = cursor.getString(1);
				entries.add(new StringPair(name, nameSpace));
			}
			return entries.toArray();
		} finally {
			cursor.close();
		}
	}

	public static int countContainers(final SQLiteDatabase database) throws Exception {
		// Counts chunk-0 rows, which is one per container, across every namespace; -1 is returned
		// only if the query yields no row.
		final Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM DataContainer WHERE compressedDataChunkNum = 0", null);

		try {
			if (!cursor.moveToFirst()) {
				return -1;
			}

			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public SQLiteDataContainerStore(final SQLiteDatabase database, final String namespace) {
		this.namespace = namespace;
		this.database = database;
	}

	@Override
	public final String[] listNames(final String prefix) throws Exception {
		final Cursor cursor;
		// A blank prefix lists every name in the namespace. Otherwise the prefix becomes a LIKE
		// pattern with % appended, so any % or _ inside it also act as wildcards.
		if (StringUtils2.isBlank(prefix)) {
			cursor = database.rawQuery("SELECT DISTINCT(containerName) FROM DataContainer WHERE namespace = ?", new String[]{namespace});
		} else {
			cursor = database.rawQuery("SELECT DISTINCT(containerName) FROM DataContainer WHERE containerName LIKE ? AND namespace= ?", new String[]{prefix + "%", namespace});
		}

		final List<String> names = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}

			return names.toArray(new String[0]);
		} finally {
			cursor.close();
		}
	}

	@Override
	public final StoredVariable find(final String name) throws Exception {
		// Rows are ordered by chunk number so the concatenation below restores the original byte
		// order.
		final Cursor cursor = database.rawQuery("SELECT * FROM DataContainer WHERE containerName = ? AND namespace = ? ORDER BY compressedDataChunkNum", new String[]{name, namespace});
		ByteArrayOutputStream value = new ByteArrayOutputStream();

		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			// Columns are read by position from SELECT *: 2 as priority, 3 as timestamp and 4 as
			// chunk data, so the table's column order must match. Priority and timestamp are taken
			// from chunk 0.
			final short uploadPrio = cursor.getShort(2);
			final long timestamp = cursor.getLong(3);

			while (!cursor.isAfterLast()) {
				value.write(cursor.getBlob(4));
				cursor.moveToNext();
			}

			return new StoredVariable(name, uploadPrio, timestamp, value.toByteArray());
		} finally {
			cursor.close();
			value.close();
		}
	}

	@Override
	public final void store(final StoredVariable container) throws Exception {
		// Clearing earlier rows first keeps leftover chunks of a longer old value from being
		// appended to the new one.
		acknowledge(container.name);
		ContentValues cv = new ContentValues();

		try {
			cv.put("containerName", container.name);
			cv.put("namespace", namespace);
			cv.put("uploadPrio", container.priority);
			cv.put("creationTimestamp", container.timestamp);

			// An empty or null value is still written as a single chunk-0 row, so the container
			// stays visible to listing, counting and find.
			if (!DataUtils.isEmpty(container.value)) {
				byte[][] chunks = ByteChunker.splitIntoChunks(container.value);

				for (int i = 0, length = chunks.length; i < length; ++i) {
					// The same ContentValues is reused for each chunk; only the data and chunk
					// number change between inserts.
					cv.put("compressedData", chunks[i]);
					cv.put("compressedDataChunkNum", (short) i);

					database.insertOrThrow("DataContainer", null, cv);
				}
			} else {
				cv.put("compressedData", container.value);
				cv.put("compressedDataChunkNum", (short) 0);

				database.insertOrThrow("DataContainer", null, cv);
			}
		} finally {
			cv.clear();
		}
	}

	@Override
	public final void acknowledge(final String name) throws Exception {
		// Deletes every chunk row of the name in this namespace only.
		database.delete("DataContainer", "containerName = ? AND namespace = ?", new String[]{name, namespace});
	}
}
