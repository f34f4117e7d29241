/*
 * Keeps error records in an Error table, writing some header fields as columns for filtering and
 * the whole serialized Header as a blob. Records are never rebuilt from the columns: every read
 * deserializes the errData blob back into a Header. The primary key of code, module ID, time and
 * message hash is what remove targets, and add computes the message hash by the same rule so the
 * two agree. addTableSchema contributes the table's create statement to a caller's schema list.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.GroupStore;
import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.zenlaro.client.d.d.a.records.Header;
import com.bridelin.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SQLiteErrorStore implements GroupStore {
	private static final String tag = SQLiteErrorStore.class.getSimpleName();
	private final SQLiteDatabase database;

	public static void addTableSchema(final List<KeyedItems> schema) {
		// A second error with the same code, module ID, time and message hash violates this key,
		// and add then throws from insertOrThrow.
		schema.add(new KeyedItems("Error", "CREATE TABLE IF NOT EXISTS Error (errCode INTEGER, errSeverity INTEGER, errMoveletID INTEGER, errTime INTEGER, errMsg TEXT, errMsgHash INTEGER, errData BLOB, PRIMARY KEY(errCode, errMoveletID, errTime, errMsgHash))"));
	}

	public static void clearErrors(final SQLiteDatabase database) throws SQLException {
		database.execSQL("DELETE FROM Error");
	}

	public SQLiteErrorStore(final SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public final void add(final ErrorRecord error) throws Exception {
		// Columns are filled from the Header built here, so the indexed columns and the blob carry
		// the same values.
		final Header header = new Header(error);
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(data);

		header.write(dos);
		byte[] bytes = data.toByteArray();

		final ContentValues cv = new ContentValues();

		try {
			final String message = error.message;
			// A null message hashes as 0; remove repeats this rule to find the row again.
			final int messageHash = message != null ? message.hashCode() : 0;

			cv.put("errCode", header.code);
			cv.put("errSeverity", header.severity);
			cv.put("errMoveletID", header.moduleId);
			cv.put("errTime", header.time);
			cv.put("errMsg", message);
			cv.put("errMsgHash", messageHash);
			cv.put("errData", bytes);
			database.insertOrThrow("Error", null, cv);
		} finally {
			cv.clear();
			data.close();
			dos.close();
		}
	}

	@Override
	public final ErrorRecord[] getGroups() throws Exception {
		final Cursor cursor = database.rawQuery("SELECT * FROM Error ORDER BY errTime", null);

		try {
			// The array is sized from the row count before iterating, and the loop fills one slot
			// per row.
			final ErrorRecord[] ids = new ErrorRecord[cursor.getCount()];
			int i = 0;

			while (cursor.moveToNext()) {
				// Column 6 is errData per the schema above, and only this blob is used to rebuild
				// the record.
				byte[] raw = cursor.getBlob(6);
				final ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				final DataInputStream dis = new DataInputStream(bais);
				final Header header = new Header();
				header.read(dis);

				ids[i++] = header;
			}

			return ids;
		} finally {
			cursor.close();
		}
	}

	@Override
	public final ErrorRecord[] getRoots() throws Exception {
		// Same as getGroups but limited to the 500 oldest errors.
		final Cursor cursor = database.rawQuery("SELECT * FROM Error ORDER BY errTime LIMIT ?", new String[]{"500"});

		try {
			final ErrorRecord[] ids = new ErrorRecord[cursor.getCount()];
			int i = 0;

			while (cursor.moveToNext()) {
				byte[] raw = cursor.getBlob(6);
				final ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				final DataInputStream dis = new DataInputStream(bais);
				final Header header = new Header();
				header.read(dis);

				ids[i++] = header;
			}

			return ids;
		} finally {
			cursor.close();
		}
	}

	@Override
	public final ErrorRecord[] findSimilar(final ErrorRecord matching) throws Exception {
		String message = matching.message;

		// A blank message is queried as the empty string.
		if (StringUtils2.isBlank(message)) {
			message = "";
		}

		final Cursor cursor = database.rawQuery("SELECT errData FROM Error WHERE errCode = ? AND errSeverity = ? AND errMoveletID = ? AND errMsg = ?", new String[]{
				String.valueOf(matching.code),
				String.valueOf(matching.severity),
				String.valueOf(matching.moduleId),
				message,
		});

		final List<Header> headers = new ArrayList<>();

		try {
			while (cursor.moveToNext()) {
				byte[] raw = cursor.getBlob(0);
				final ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				final DataInputStream dis = new DataInputStream(bais);
				final Header header = new Header();
				header.read(dis);

				// The SQL narrows by code, severity, module and message text; Header.matches
				// applies its own test to each decoded record.
				if (header.matches(matching)) {
					headers.add(header);
				}
			}

			return headers.toArray(new ErrorRecord[0]);
		} finally {
			cursor.close();
		}
	}

	@Override
	public final void remove(final ErrorRecord error) throws Exception {
		final String message = error.message;
		final int messageHash = message != null ? message.hashCode() : 0;

		// Matches on the primary key columns, so severity plays no part in which row is removed.
		database.delete("Error", "errCode = ? AND errMoveletID = ? AND errTime = ? AND errMsgHash = ?", new String[]{String.valueOf(error.code), String.valueOf(error.moduleId), String.valueOf(error.time), String.valueOf(messageHash)});
	}

	@Override
	public final void removeGroup(final long time) throws Exception {
		// Removes every error stamped at or before the given time, inclusive.
		database.delete("Error", "errTime <= ?", new String[]{String.valueOf(time)});
	}
}
