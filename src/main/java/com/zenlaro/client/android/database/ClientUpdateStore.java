/*
 * Keeps MasterdataBucket payloads in the MasterdataClientUpdate table as one row per data chunk,
 * identified by poolId, key and changetime, with dataChunkNum giving the chunk order. addBucket
 * first deletes any rows with the same three identifiers and then inserts fresh chunk rows, so one
 * key can hold several versions under different changetimes. listKeys and findBucket only locate a
 * version, and readUpdate then joins that version's chunks back into one byte array.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.KeyStore;
import com.bridelin.zenlaro.client.model.MasterdataBucket;
import com.bridelin.util.DataUtils;
import com.zenlaro.client.android.io.chunk.ByteChunker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ClientUpdateStore implements KeyStore {

	private final SQLiteDatabase database;

	public ClientUpdateStore(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public final MasterdataBucket[] listKeys() throws Exception {
		// Only chunk 0 rows are listed, so each stored version appears once, newest changetime
		// first, capped by the bound limit of 10.
		final String query = "SELECT poolId, key, changetime FROM MasterdataClientUpdate WHERE dataChunkNum = 0 ORDER BY changetime DESC LIMIT ?";

		final Cursor c = this.database.rawQuery(query, new String[] {"10"});

		final List<MasterdataBucket> ret = new ArrayList<MasterdataBucket>();

		try{
			while (c.moveToNext()) {
				// Each listed row triggers one more query in readUpdate to gather all of its
				// chunks.
				ret.add(readUpdate(c.getLong(0), c.getString(1), c.getLong(2)));
			}
		} finally {
			c.close();
		}

		return ret.toArray(new MasterdataBucket[0]);
	}

	@Override
	public final MasterdataBucket findBucket(long poolId, String key) throws Exception {
		// When several versions of the key exist, only the one with the latest changetime is
		// returned; no matching row gives null.
		final String query = "SELECT changetime FROM MasterdataClientUpdate WHERE poolId = ? AND key = ? ORDER BY changetime DESC LIMIT 1";
		final Cursor c = this.database.rawQuery(query, new String[] { String.valueOf(poolId), key });

		try{
			if (!c.moveToFirst()) {
				return null;
			}
			return readUpdate(poolId, key, c.getLong(0));
		} finally {
			c.close();
		}
	}

	private MasterdataBucket readUpdate(long poolId, String key, long changetime) throws Exception {
		// Ordering by dataChunkNum makes the chunks come back in the order addBucket wrote them,
		// so appending them rebuilds the original bytes.
		final String query = "SELECT data FROM MasterdataClientUpdate WHERE poolId = ? AND key = ? AND changetime=? ORDER BY dataChunkNum";
		final Cursor c = this.database.rawQuery(query, new String[] { String.valueOf(poolId), key, String.valueOf(changetime) });
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {

			if (!c.moveToFirst()) {
				// A version with no rows gives null instead of a bucket.
				return null;
			}

			while (!c.isAfterLast()) {
				final byte[] chunk = c.getBlob(0);
				// Null data is stored as its single chunk 0 row and read back as null.
				if (chunk == null) {
					return new MasterdataBucket(poolId, key, changetime, null);
				}
				stream.write(chunk);
				c.moveToNext();
			}

			return new MasterdataBucket(poolId, key, changetime, stream.toByteArray());
		} finally {
			c.close();
			stream.close();
		}
	}

	@Override
	public final void addBucket(MasterdataBucket bucket) throws Exception {
		// Deleting first keeps a re-added version from mixing with old rows; if the old data had 3
		// chunks and the new has 2, the old chunk 2 would otherwise stay behind.
		this.removeBucket(bucket.poolId, bucket.key, bucket.timestamp);

		ContentValues cv = new ContentValues();
		try {
			cv.put("poolId", bucket.poolId);
			cv.put("key", bucket.key);
			cv.put("changetime", bucket.timestamp);

			if (!DataUtils.isEmpty(bucket.encodedData)) {
				final byte[][] chunks = ByteChunker.splitIntoChunks(bucket.encodedData);
				final int nChunks = chunks.length;
				// The same ContentValues is reused for every insert and only data and dataChunkNum
				// change, so 3 chunks give rows 0, 1 and 2, each with totalNumDataChunks 3.
				cv.put("totalNumDataChunks", nChunks);

				for (int chunkNum = 0; chunkNum < nChunks; chunkNum++) {
					cv.put("data", chunks[chunkNum]);
					cv.put("dataChunkNum", Integer.valueOf(chunkNum));
					this.database.insertOrThrow("MasterdataClientUpdate", null, cv);
				}
			} else {
				// Empty or null data is still stored as a single chunk 0 row with zero total
				// chunks, so listKeys and findBucket still see the bucket.
				cv.put("totalNumDataChunks", 0);
				cv.put("data", bucket.encodedData);
				cv.put("dataChunkNum", Integer.valueOf(0));
				this.database.insertOrThrow("MasterdataClientUpdate", null, cv);
			}

		} finally {
			cv.clear();
		}

	}

	@Override
	public final void removeBucket(long poolId, String key, long timestamp) throws Exception {
		final String where = "poolId = ? AND key = ? AND changeTime = ?";
		final String[] selectionArgs = { String.valueOf(poolId), key, String.valueOf(timestamp) };
		this.database.delete("MasterdataClientUpdate", where, selectionArgs);

	}

}
