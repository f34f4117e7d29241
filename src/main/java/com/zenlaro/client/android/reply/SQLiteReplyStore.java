/*
 * Exposes stored replies as Section objects backed by two tables. ReplyMovelet holds one header
 * row per movelet UID and count number, and ReplyQuestion holds chunked question payloads. loadAll
 * creates one store per header row, and each store loads its header once at construction. getItems
 * selects that reply's question rows by the header's IDs, and readQuestions folds consecutive rows
 * for the same question and page set into one PackageRecord.
 */
package com.zenlaro.client.android.reply;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.cache.Section;
import com.bridelin.zenlaro.client.question.reply.Reply;
import com.bridelin.zenlaro.client.question.reply.ReplySet;
import com.bridelin.zenlaro.client.sync.message.HeaderRecord;
import com.bridelin.zenlaro.client.sync.message.PackageRecord;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteReplyStore implements Section {
	private final SQLiteDatabase database;
	private HeaderRecord currentReply;

	private SQLiteReplyStore(final SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * The header is loaded eagerly here, so later changes to the table are not reflected in
	 * getInfo.
	 */
	private SQLiteReplyStore(final SQLiteDatabase database, final int moveletUid, final int countNo) throws Exception {
		this(database);

		this.currentReply = loadReply(moveletUid, countNo);
	}

	@Override
	public final ReplySet getInfo() throws Exception {
		return currentReply;
	}

	private HeaderRecord loadReply(final int moveletUid, final int countNo) throws Exception {
		final Cursor cursor = database.rawQuery("SELECT * FROM ReplyMovelet WHERE moveletUID = ? AND countNo = ?", new String[]{String.valueOf(moveletUid), String.valueOf(countNo)});

		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			// Columns 2 to 8 are read by position from SELECT *; the HeaderRecord constructor
			// takes the error value before the state, unlike the column order.
			final short processed = cursor.getShort(2);
			final short total = cursor.getShort(3);
			final short era = cursor.getShort(4);
			final short internalId = cursor.getShort(5);
			final byte state = (byte) cursor.getInt(6);
			final short error = cursor.getShort(7);
			final byte[] hint = cursor.getBlob(8);

			return new HeaderRecord(moveletUid, countNo, processed, total, era, internalId, error, state, hint);
		} finally {
			cursor.close();
		}
	}

	private static PackageRecord[] readQuestions(final Cursor cursor) throws Exception {
		final List<PackageRecord> records = new ArrayList<>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			Long timestamp = null;

			int newMoveletUid;
			int newCountNo;
			// Starting values of 0 and -1 mean no group is open yet; the check before flushing
			// relies on them.
			int moveletUid = newMoveletUid = 0;
			int countNo = newCountNo = -1;

			short newQuestionNum;
			short questionNum = newQuestionNum = -1;

			String newPages;
			String pages = newPages = null;

			short newDataChunkNum;
			short dataChunkNum = newDataChunkNum = -1;

			short newTotalChunks;
			short totalChunks = newTotalChunks = -1;
			byte[] ext = null;

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					newMoveletUid = cursor.getInt(0);
					newCountNo = cursor.getInt(1);
					newQuestionNum = cursor.getShort(2);
					newPages = cursor.getString(3);
					newDataChunkNum = cursor.getShort(4);

					// A row continues the open group when movelet UID, count number, question
					// number and pages all match, and its blob is appended. Otherwise the open
					// group is emitted and a new one starts from this row.
					final boolean sameChunk = moveletUid == newMoveletUid && countNo == newCountNo && questionNum == newQuestionNum && StringUtils2.equalsNullSafe(pages, newPages);
					if (sameChunk) {
						baos.write(cursor.getBlob(6));
					} else {
						if (moveletUid != 0 && countNo != -1) {
							records.add(new PackageRecord(questionNum, dataChunkNum, totalChunks, Reply.parsePages(pages), baos.toByteArray(), timestamp, ext));
							baos.close();
							baos = new ByteArrayOutputStream();
						}

						moveletUid = newMoveletUid;
						countNo = newCountNo;
						questionNum = newQuestionNum;
						pages = newPages;
						dataChunkNum = newDataChunkNum;
						// Chunk number, total chunks, timestamp and extra bytes of each record
						// come from the group's first row only.
						totalChunks = cursor.getShort(5);

						final byte[] bytes = cursor.getBlob(6);
						baos.write(bytes);

						// Column 8 holds the timestamp as bytes, decoded to a Long that may be
						// null.
						timestamp = Serializer.bytesToNullableLong(cursor.getBlob(8));
						ext = cursor.getBlob(9);
					}

					cursor.moveToNext();
				}

				// The loop emits a group only when the next one begins, so the last group is added
				// here. For example, rows (q1,p,0), (q1,p,1), (q2,p,0) yield two records, the
				// first holding both q1 blobs.
				records.add(new PackageRecord(questionNum, dataChunkNum, totalChunks, Reply.parsePages(pages), baos.toByteArray(), timestamp, ext));
			}

			return records.toArray(new PackageRecord[0]);
		} finally {
			baos.close();
		}
	}

	@Override
	public final Reply[] getItems() throws Exception {
		// Ordering by question, parameter values and chunk number keeps each group's rows adjacent
		// and in chunk order, which readQuestions depends on.
		final Cursor cursor = database.rawQuery("SELECT * FROM ReplyQuestion WHERE moveletUID = ? AND countNo = ? ORDER BY questionNum, parameterValues, dataChunkNum",
				new String[]{String.valueOf(currentReply.getMessageId()), String.valueOf(currentReply.getMessageCount())});

		try {
			return readQuestions(cursor);
		} finally {
			cursor.close();
		}
	}

	public static Section[] loadAll(final SQLiteDatabase database) throws Exception {
		final Cursor cursor = database.rawQuery("SELECT * FROM ReplyMovelet", null);

		try {
			// One store per header row; each constructor runs its own header query.
			final Section[] stores = new Section[cursor.getCount()];
			int i = 0;

			while (cursor.moveToNext()) {
				final int moveletUid = cursor.getInt(0);
				final int countNo = cursor.getInt(1);

				stores[i++] = new SQLiteReplyStore(database, moveletUid, countNo);
			}

			return stores;
		} finally {
			cursor.close();
		}
	}
}
