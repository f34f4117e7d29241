/*
 * Stores custom icon bytes in a CustomIcons table, one row per icon ID. writeIcon chooses insert,
 * update or delete from whether a row already exists and whether bytes were given, and readIcon
 * returns the stored blob.
 */
package com.zenlaro.client.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.context.store.ChunkStore;

public final class SQLiteCustomIconStore implements ChunkStore {
	private final SQLiteDatabase database;

	public SQLiteCustomIconStore(final SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Only tests whether a row exists; the selected value column is never read.
	 */
	private boolean hasIcon(final int customIconId) {
		final Cursor cursor = database.rawQuery("SELECT value FROM CustomIcons WHERE customIconID = ?", new String[]{String.valueOf(customIconId)});

		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	@Override
	public final void writeIcon(final byte[] icon, final short customIconId) throws Exception {
		if (hasIcon(customIconId)) {
			// A null icon for an existing ID removes its row; a null icon for an unknown ID falls
			// through both branches and changes nothing.
			if (icon == null) {
				database.delete("CustomIcons", "customIconID = ?", new String[]{String.valueOf(customIconId)});
			} else {
				final ContentValues cv = new ContentValues();

				try {
					cv.put("value", icon);

					database.update("CustomIcons", cv, "customIconID = ?", new String[]{String.valueOf(customIconId)});
				} finally {
					cv.clear();
				}
			}
		} else if (icon != null) {
			final ContentValues cv = new ContentValues();

			try {
				// The short ID is stored widened to an Integer, while every lookup binds it as its
				// decimal text.
				cv.put("customIconID", Integer.valueOf(customIconId));
				cv.put("value", icon);

				database.insertOrThrow("CustomIcons", null, cv);
			} finally {
				cv.clear();
			}
		}
	}

	@Override
	public final byte[] readIcon(final short customIconId) throws Exception {
		final Cursor cursor = database.rawQuery("SELECT value FROM CustomIcons WHERE customIconID = ?", new String[]{String.valueOf(customIconId)});

		try {
			// A missing row is reported as null rather than an empty array.
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getBlob(0);
		} finally {
			cursor.close();
		}
	}
}
