/*
 * Holds the masterdata SQLiteDatabase handle passed to its constructor; it exposes no methods.
 */
package com.zenlaro.client.android.reply;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the masterdata database.
 */
public final class MasterdataDb {

    private final SQLiteDatabase db;

    public MasterdataDb(final SQLiteDatabase db) {
        this.db = db;
    }

}
