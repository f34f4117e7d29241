/*
 * Persists encrypted master data records and their sync bookkeeping in three SQLite tables:
 * Masterdata for records, MasterdataAck for per pool group sync state, and MasterdataInfo for a
 * version record. A record is stored as one or more rows sharing poolId and key, with its metadata
 * only on chunk 0. readRecord reassembles those rows, and queryRecords builds filtered SQL against
 * chunk 0 rows, falling back to readRecord for multi-chunk records. begin, commit and rollback
 * wrap the database transaction around the calls made between them. closeStore rebuilds an older
 * MasterdataAck layout that still has a single timestamp column.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.data.store.model.MasterdataSyncState;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.NamedVersion;
import com.bridelin.zenlaro.client.d.d.a.records.LongRecord;
import com.bridelin.zenlaro.client.d.d.a.records.TextRecord;
import com.bridelin.util.DataUtils;
import com.bridelin.filter.FilterClause;
import com.bridelin.filter.ResultOptions;
import com.zenlaro.client.android.io.chunk.ByteChunker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class MasterdataStore implements ItemStore {

	private final SQLiteDatabase database;

	/**
	 * Deletes all rows from the Masterdata, MasterdataAck and MasterdataInfo tables
	 */
	public static void clearAll(SQLiteDatabase database) throws SQLException {
		database.execSQL("DELETE FROM Masterdata");
		database.execSQL("DELETE FROM MasterdataAck");
		database.execSQL("DELETE FROM MasterdataInfo");
	}

	public MasterdataStore(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public final MasterdataRecord readRecord(long poolId, String key) throws Exception {
		// SELECT * relies on the table's column order: poolGroup at 1, filter1 to filter3 at 3 to
		// 5, filter4 to filter6 at 6 to 8, description at 9, encryption columns at 10 to 12 and
		// data at 13.
		final String query = "SELECT * FROM Masterdata WHERE poolId = ? AND key = ? ORDER BY dataChunkNum";
		final Cursor c = this.database.rawQuery(query, new String[] { String.valueOf(poolId), key });
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();

		try {

			if (!c.moveToFirst()) {
				return null;
			}

			// Metadata is read from the first row only, because putMasterdata writes it only with
			// chunk 0.
			final String poolGroup = c.getString(1);
			final String filter1 = c.getString(3);
			final String filter2 = c.getString(4);
			final String filter3 = c.getString(5);
			final Long f1 = readLongOrNull(c, 6);
			final Long f2 = readLongOrNull(c, 7);
			final Long f3 = readLongOrNull(c, 8);
			final String description = c.getString(9);
			final Byte encAlgorithm = (byte) c.getInt(10);
			final byte[] encIV = c.getBlob(11);
			final byte[] encHMAC = c.getBlob(12);

			// Every chunk's data blob, chunk 0 included, is appended in dataChunkNum order.
			while (!c.isAfterLast()) {
				stream.write(c.getBlob(13));
				c.moveToNext();
			}

			return new LongRecord(poolId, poolGroup, key,
					filter1, filter2, filter3,
					f1, f2, f3, description,
					encAlgorithm, encIV, encHMAC,
					stream.toByteArray()
			);
		} finally {
			c.close();
			stream.close();
		}
	}

	/**
	 * A stored 0 is returned as null, so a numeric filter of 0 reads back the same as an absent
	 * one.
	 */
	private static Long readLongOrNull(Cursor c, int i) {
		final long value = c.getLong(i);
		return value == 0 ? null : new Long(value);
	}

	@Override
	public final void putMasterdata(MasterdataRecord masterdata) throws Exception {
		// Removes every chunk row of the key first, so a record with fewer chunks than before
		// leaves no stale rows behind.
		this.deleteKey(masterdata.getPoolId(), masterdata.getKey());

		ContentValues cv = new ContentValues();
		try {
			cv.put("poolId", masterdata.getPoolId());
			cv.put("poolGroup", masterdata.getPoolGroup());
			cv.put("key", masterdata.getKey());
			cv.put("filter1", masterdata.getFilter1());
			cv.put("filter2", masterdata.getFilter2());
			cv.put("filter3", masterdata.getFilter3());
			cv.put("filter4", masterdata.getFilter4());
			cv.put("filter5", masterdata.getFilter5());
			cv.put("filter6", masterdata.getFilter6());
			cv.put("description", masterdata.getDescription());
			cv.put("encryptionAlgorithm", masterdata.getEncryptionType());
			cv.put("encryptionIV", masterdata.getEncryptionIV());
			cv.put("encryptionHMAC", masterdata.getEncryptionHMAC());

			if (!DataUtils.isEmpty(masterdata.getEncryptedData())) {
				final byte[][] chunks = ByteChunker.splitIntoChunks(masterdata.getEncryptedData());
				final int nChunks = chunks.length;
				cv.put("totalNumDataChunks", nChunks);

				// poolId, poolGroup, key and totalNumDataChunks stay on every chunk row, so
				// deleteKey and deletePoolGroup remove all chunks of a record.
				for (int chunkNum = 0; chunkNum < nChunks; chunkNum++) {
					if (chunkNum == 1) {
						// metadata is stored only with the first chunk
						cv.remove("filter1");
						cv.remove("filter2");
						cv.remove("filter3");
						cv.remove("filter4");
						cv.remove("filter5");
						cv.remove("filter6");
						cv.remove("description");
						cv.remove("encryptionAlgorithm");
						cv.remove("encryptionIV");
						cv.remove("encryptionHMAC");
					}
					cv.put("data", chunks[chunkNum]);
					cv.put("dataChunkNum", chunkNum);
					this.database.insertOrThrow("Masterdata", null, cv);
				}
			} else {
				// Empty or null data still gets one chunk 0 row with zero total chunks, so
				// queryRecords, which reads only chunk 0 rows, still finds the record.
				cv.put("totalNumDataChunks", 0);
				cv.put("data", masterdata.getEncryptedData());
				cv.put("dataChunkNum", 0);
				this.database.insertOrThrow("Masterdata", null, cv);
			}
		} finally {
			cv.clear();
		}

	}

	@Override
	public final void deleteKey(long poolId, String key) throws Exception {
		final String where = "poolId = ? AND key = ?";
		final String[] selectionArgs = { String.valueOf(poolId), key };
		this.database.delete("Masterdata", where, selectionArgs);

	}

	@Override
	public final void deletePoolGroup(long poolId, String poolGroup) throws Exception {
		final String where = "poolId = ? AND poolGroup = ?";
		final String[] selectionArgs = { String.valueOf(poolId), poolGroup };
		this.database.delete("Masterdata", where, selectionArgs);
	}

	@Override
	public final MasterdataSyncState[] getPending(boolean onlyNeedsAck) throws Exception {
		final Cursor c;

		if (onlyNeedsAck) {
			final String query = "SELECT * FROM MasterdataAck WHERE needsAck = 1";
			c = this.database.rawQuery(query, null);
		} else {
			final String query = "SELECT * FROM MasterdataAck";
			c = this.database.rawQuery(query, null);
		}

		try {
			// The array is sized from the row count before reading, and each row fills the next
			// slot; columns are read by position as poolId, poolGroup, oldTimestamp, newTimestamp
			// and needsAck.
			final MasterdataSyncState[] ret = new MasterdataSyncState[c.getCount()];
			int i = 0;

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					// needsAck is written from a boolean, so 1 means true and any other value
					// false.
					final boolean needsAck = c.getInt(4) == 1;
					ret[i++] = new MasterdataSyncState(c.getLong(0), c.getString(1), c.getLong(2), c.getLong(3), needsAck);
					c.moveToNext();
				}
			}

			return ret;
		} finally {
			c.close();
		}
	}

	@Override
	public final MasterdataSyncState getSyncState(long poolId, String poolGroup) throws Exception {
		final String query = "SELECT * FROM MasterdataAck WHERE poolId = ? AND poolGroup = ?";
		final Cursor c = this.database.rawQuery(query, new String[] { String.valueOf(poolId), poolGroup });

		try {
			if (!c.moveToFirst()) {
				return null;
			}
			final boolean needsAck = c.getInt(4) == 1;
			return new MasterdataSyncState(poolId, poolGroup, c.getLong(2), c.getLong(3), needsAck);

		} finally {
			c.close();
		}
	}

	@Override
	public final void insertSyncState(MasterdataSyncState ack) throws Exception {
		ContentValues cv = new ContentValues();
		try {
			cv.put("poolId", ack.getPoolId());
			cv.put("poolGroup", ack.getPoolGroup());
			cv.put("oldTimestamp", ack.getOldTimestamp());
			cv.put("newTimestamp", ack.getNewTimestamp());
			// ContentValues stores the boolean as 1 or 0, which getPending and getSyncState
			// compare against 1.
			cv.put("needsAck", ack.isNeedsAck());
			this.database.insertOrThrow("MasterdataAck", null, cv);

		} finally {
			cv.clear();
		}
	}

	@Override
	public final void closeStore() throws Exception {
		// The rebuild runs only while the old timestamp column still exists, so calling closeStore
		// again afterwards does nothing.
		if (!hasColumn("MasterdataAck", "timestamp")) {
			return;
		}
		// rebuilds MasterdataAck with old and new timestamps, copying the former timestamp into newTimestamp
		this.database.execSQL("ALTER TABLE MasterdataAck RENAME TO MasterdataAckTmp");
		this.database.execSQL(
				"CREATE TABLE IF NOT EXISTS MasterdataAck (poolId INTEGER, poolGroup TEXT, oldTimestamp INTEGER DEFAULT 0, newTimestamp INTEGER, needsAck INTEGER, PRIMARY KEY(poolId, poolGroup))");
		// oldTimestamp is left out of the copy and takes its default of 0 for every migrated row.
		this.database.execSQL(
				"INSERT INTO MasterdataAck (poolId, poolGroup, newTimestamp, needsAck) SELECT poolId, poolGroup, timestamp, needsAck FROM MasterdataAckTmp");
		this.database.execSQL("DROP TABLE MasterdataAckTmp");

	}

	private boolean hasColumn(String table, String column) {
		final Cursor c = this.database.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				if (column.equals(c.getString(1))) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	@Override
	public final void updateSyncState(MasterdataSyncState ack) throws Exception {
		final ContentValues cv = new ContentValues();
		try {
			cv.put("oldTimestamp", ack.getOldTimestamp());
			cv.put("newTimestamp", ack.getNewTimestamp());
			cv.put("needsAck", ack.isNeedsAck());
			final String where = "poolId = ? AND poolGroup = ?";
			final String[] selectionArgs = { String.valueOf(ack.getPoolId()), ack.getPoolGroup() };
			// Only the timestamps and needsAck change, and a missing pool group row is not
			// created, so nothing is updated unless insertSyncState added the row earlier.
			this.database.update("MasterdataAck", cv, where, selectionArgs);

		} finally {
			cv.clear();
		}

	}

	@Override
	public final void deleteAck(long poolId, String poolGroup) throws Exception {
		final String where = "poolId = ? AND poolGroup = ?";
		final String[] selectionArgs = { String.valueOf(poolId), poolGroup };
		this.database.delete("MasterdataAck", where, selectionArgs);

	}

	@Override
	public final NamedVersion getVersionRecord() throws Exception {
		final String query = "SELECT * FROM MasterdataInfo WHERE infoId = ?";
		// The version record lives in the row with infoId 1, with its text in column 1.
		final Cursor c = this.database.rawQuery(query, new String[] { "1" });
		try {
			if (c.moveToFirst()) {
				return new TextRecord(c.getString(1));
			}
			return null;
		} finally {
			c.close();
		}

	}

	@Override
	public final void addVersionRecord(NamedVersion info) throws Exception {
		ContentValues cv = new ContentValues();
		try {
			// The version number becomes the row id, so getVersionRecord finds a record only if it
			// was added with version 1.
			cv.put("infoId", info.getVersion());
			cv.put("value", info.getName());
			this.database.insertOrThrow("MasterdataInfo", null, cv);
		} finally {
			cv.clear();
		}
	}

	@Override
	public final void updateVersionRecord(NamedVersion info) throws Exception {
		ContentValues cv = new ContentValues();
		try {
			cv.put("value", info.getName());
			final String where = "infoId = ?";
			final String[] selectionArgs = { String.valueOf(info.getVersion()) };
			this.database.update("MasterdataInfo", cv, where, selectionArgs);
		} finally {
			cv.clear();
		}
	}

	@Override
	public final Object queryRecords(long poolId, String poolGroup, FilterClause clause, ResultOptions resultOptions) throws Exception {
		// Pool IDs of zero or below are rejected before any SQL is built.
		if (poolId <= 0) {
			throw new IllegalArgumentException("Pool ID must be set");
		}

		final StringBuilder sb = new StringBuilder();

		appendSelectColumns(sb, resultOptions);

		sb.append(" FROM Masterdata");
		// Restricting to chunk 0 yields one row per record, and it is the only row that carries
		// filters and description.
		sb.append(" WHERE dataChunkNum = 0 AND ");
		sb.append(clause.toSql(poolGroup));
		sb.append(resultOptions.getOrderByClause());

		if (resultOptions.hasPaging) {
			sb.append(" LIMIT ?");
			sb.append(" OFFSET ?");
		}

		final List<String> strings = new ArrayList<>();
		// Arguments are collected in placeholder order: the clause's own parameters first, then
		// limit and offset, matching the LIMIT and OFFSET placeholders appended last.
		bindArgs(strings, clause, resultOptions, poolId, poolGroup);

		new StringBuilder("Query to execute: ").append(sb.toString());

		final Cursor c = this.database.rawQuery(sb.toString(), strings.toArray(new String[0]));

		final Hashtable<String, Object> ret = new Hashtable<>();
		try {
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					// A count query yields a single row, which is returned at once as a Long
					// without building the result table.
					if (resultOptions.fetchCount) {
						return Long.valueOf(c.getInt(0));
					}
					// With SELECT * the key is column 2; in the projection built by
					// appendSelectColumns it is column 0.
					final String key = resultOptions.fetchAll ? c.getString(2) : c.getString(0);
					// Each key maps to its row value; a repeated key replaces the earlier entry.
					ret.put(key, readRow(c, resultOptions, key, poolId));
					c.moveToNext();
				}
			}
		} finally {
			c.close();
		}

		return ret;
	}

	private static void appendSelectColumns(StringBuilder sb, ResultOptions resultOptions){
		// fetchAll takes precedence over fetchCount. Otherwise the projection is key, then each
		// selected filter in ascending number, then description; filters 2 and 5 plus description
		// give key, filter2, filter5, description.
		if (resultOptions.fetchAll) {
			sb.append("SELECT * ");
		} else if (resultOptions.fetchCount) {
			sb.append("SELECT COUNT(*) ");
		} else {
			sb.append("SELECT key ");

			for (int i = 1; i <= 6; ++i) {
				if (resultOptions.isFilterSelected(i)) {
					sb.append(", filter").append(i);
				}
			}

			if (resultOptions.fetchDescription) {
				sb.append(", description");
			}
		}
	}

	private static void bindArgs(List<String> strings, FilterClause clause, ResultOptions resultOptions, long poolId, String poolGroup) throws Exception{
		final Vector<Object> params = new Vector<>();
		clause.addParams(params, poolId, poolGroup);
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			// A null parameter is rejected. Long values are turned into text and any other value
			// is cast to String, because rawQuery binds only strings.
			if (value == null) {
				throw new IllegalArgumentException("Cannot filter with null value.");
			}
			strings.add(value instanceof Long ? ((Long) value).toString() : (String) value);
		}

		if (resultOptions.hasPaging) {
			strings.add(String.valueOf(resultOptions.limit));
			strings.add(String.valueOf(resultOptions.offset));
		}
	}

	private Object readRow(Cursor cursor, ResultOptions options, String key, long poolId) throws Exception {
		if (options.fetchAll) {
			// records split over several chunks are reassembled by a separate query
			final int nChunks = cursor.getInt(15);
			if (nChunks > 1) {
				return this.readRecord(poolId, key);
			} else {
				return new LongRecord(poolId, cursor.getString(1), key,
						cursor.getString(3), cursor.getString(4), cursor.getString(5),
						readLongOrNull(cursor, 6), readLongOrNull(cursor, 7), readLongOrNull(cursor, 8),
						cursor.getString(9), (byte) cursor.getInt(10), cursor.getBlob(11), cursor.getBlob(12),
						cursor.getBlob(13)
				);
			}
		} else {
			// i walks the projected columns after key in the order appendSelectColumns added them;
			// with filters 2 and 5 selected, column 1 is filter2 as text and column 2 is filter5
			// as a number.
			int i = 1;
			final Hashtable<String, Object> rowValues = new Hashtable<>();
			rowValues.put("key", key);

			for (int filterId = 1; filterId <= 6; ++filterId) {
				if (!options.isFilterSelected(filterId))
					continue;

				// Filters 1 to 3 are read as text and 4 to 6 as numbers; null text and numeric 0
				// are left out of the map.
				if (filterId <= 3){
					final String text = cursor.getString(i++);
					if (text != null) {
						rowValues.put("filter" + filterId, text);
					}
				}
				else{
					final Long value = readLongOrNull(cursor, i++);
					if (value != null) {
						rowValues.put("filter" + filterId, value);
					}
				}
			}

			if (options.fetchDescription) {
				final String description = cursor.getString(i++);
				if (description != null) {
					rowValues.put("description", description);
				}
			}
			return rowValues;
		}
	}

	@Override
	public final void begin() throws Exception {
		// Starts a transaction that commit or rollback must end.
		this.database.beginTransaction();

	}

	@Override
	public final void commit() throws Exception {
		try {
			// Marking the transaction successful and then ending it commits it. endTransaction
			// runs in finally, so the transaction is closed even if marking fails, and
			// releaseMemory then lets SQLite free what memory it can.
			this.database.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			this.database.endTransaction();
			SQLiteDatabase.releaseMemory();
		}
	}

	@Override
	public final void rollback() throws Exception {
		// Ending the transaction without setTransactionSuccessful discards every change made since
		// begin.
		this.database.endTransaction();
	}

	@Override
	public final void reset() throws Exception {
		// When begin has been called, the deletes run inside that transaction, so rollback can
		// undo them.
		clearAll(database);

	}

}
