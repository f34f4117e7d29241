/*
 * Stores named byte values in one of two tables chosen by the scope object. An Integer scope
 * selects LocalVariable keyed by that number; any other scope is cast to String and selects
 * GlobalVariable. Values are split into chunk rows numbered from 0, and readVariable rejoins them
 * in chunk order. insertEntry only adds rows, so updateEntry deletes first to avoid mixing old and
 * new chunks.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.EntryStore;
import com.bridelin.zenlaro.client.model.NamedBlob;
import com.bridelin.zenlaro.client.d.d.a.records.ByteRecord;
import com.bridelin.util.DataUtils;
import com.zenlaro.client.android.io.chunk.ByteChunker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteVariableStore implements EntryStore {
	private final SQLiteDatabase database;
	private Object scope;

	/**
	 * The numeric ID is compared as its decimal text, matching how loadEntry and deleteEntry bind
	 * it.
	 */
	public static void clearLocalVariables(final SQLiteDatabase database, final int localId) throws Exception {
		database.delete("LocalVariable", "namespace=?", new String[]{String.valueOf(localId)});
	}

	public static void clearGlobalVariables(final SQLiteDatabase database, final String namespace) throws Exception {
		database.delete("GlobalVariable", "namespace = ?", new String[]{namespace});
	}

	public static String[] listGlobalNamespaces(final SQLiteDatabase database) throws Exception {
		final Cursor cursor = database.rawQuery("SELECT DISTINCT(namespace) FROM GlobalVariable", null);

		try {
			List<String> namespaces = new ArrayList<>();

			while (cursor.moveToNext()) {
				namespaces.add(cursor.getString(0));
			}

			return namespaces.toArray(new String[0]);
		} finally {
			cursor.close();
		}
	}

	public SQLiteVariableStore(final SQLiteDatabase database, final Object scope) {
		this.database = database;
		this.scope = scope;
	}

	/**
	 * Takes ownership of the cursor and closes it in every case. The name comes from column 0 of
	 * the first row and the data from column 2 of each row; returns null when nothing matched.
	 */
	private static ByteRecord readVariable(final Cursor cursor) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			final String name = cursor.getString(0);

			while (!cursor.isAfterLast()) {
				byte[] bytes = cursor.getBlob(2);
				out.write(bytes);
				cursor.moveToNext();
			}

			return new ByteRecord(name, out.toByteArray());
		} finally {
			cursor.close();
			out.close();
		}
	}

	@Override
	public final NamedBlob loadEntry(final String name) throws Exception {
		if (scope instanceof Integer) {
			final Integer localId = (Integer) scope;

			return readVariable(database.rawQuery("SELECT * FROM LocalVariable WHERE variableName=? AND namespace=? ORDER BY dataChunkNum",
					new String[]{name, String.valueOf(localId)}));
		} else {
			// A scope that is neither an Integer nor a String fails here with a
			// ClassCastException.
			final String namespace = (String) scope;

			return readVariable(database.rawQuery("SELECT * FROM GlobalVariable WHERE variableName = ? AND namespace = ? ORDER BY dataChunkNum",
					new String[]{name, namespace}));
		}
	}

	@Override
	public final NamedBlob insertEntry(final NamedBlob variable) throws Exception {
		final ContentValues cv = new ContentValues();

		try {
			cv.put("variableName", variable.getName());

			final String table;
			if (scope instanceof Integer) {
				table = "LocalVariable";
				cv.put("namespace", (Integer) scope);
			} else {
				table = "GlobalVariable";
				cv.put("namespace", (String) scope);
			}

			// An empty or null value is stored as one chunk-0 row, so loadEntry still finds the
			// name.
			if (!DataUtils.isEmpty(variable.getValue())) {
				byte[][] chunks = ByteChunker.splitIntoChunks(variable.getValue());

				// Every chunk shares the name and namespace already in cv; only the data and chunk
				// number change per insert.
				for (int i = 0, length = chunks.length; i < length; ++i) {
					cv.put("data", chunks[i]);
					cv.put("dataChunkNum", (short) i);

					database.insertOrThrow(table, null, cv);
				}
			} else {
				cv.put("data", variable.getValue());
				cv.put("dataChunkNum", (short) 0);

				database.insertOrThrow(table, null, cv);
			}

			// Returns a new record built from the argument's name and value.
			return new ByteRecord(variable.getName(), variable.getValue());
		} finally {
			cv.clear();
		}
	}

	@Override
	public final void updateEntry(final NamedBlob variable) throws Exception {
		// Inserting alone would add a second set of chunk rows, which loadEntry would then
		// concatenate with the old ones.
		deleteEntry(variable);
		insertEntry(variable);
	}

	@Override
	public final void deleteEntry(final NamedBlob variable) throws Exception {
		if (scope instanceof Integer) {
			final Integer localId = (Integer) scope;

			database.delete("LocalVariable", "variableName=? AND namespace=?", new String[]{
					variable.getName(),
					String.valueOf(localId),
			});
		} else {
			final String namespace = (String) scope;

			database.delete("GlobalVariable", "variableName=? AND namespace=?", new String[]{
					variable.getName(),
					namespace,
			});
		}
	}

	@Override
	public final void clearEntries() throws Exception {
		if (scope instanceof Integer) {
			// Clears the whole namespace of this scope, including entries written by other
			// instances with the same scope.
			clearLocalVariables(database, (Integer) scope);
		} else {
			clearGlobalVariables(database, (String) scope);
		}
	}
}
