/*
 * Opens one SQLite database file whose name joins the given prefix and suffix, and builds its
 * schema from the given list of KeyedItems when the file is first created. For each entry, the
 * value is run as the create statement, followed by any extra statements in its item list.
 */
package com.zenlaro.client.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Currently just a wrapper for creating and opening databases.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public final String tag = DatabaseHelper.class.getSimpleName();

    public final String nameSuffix;
    public final String namePrefix;
    private final List<KeyedItems> tables;

    public DatabaseHelper(Context applicationContext, String namePrefix, String nameSuffix,
                          List<KeyedItems> tables, int version) {
        super(new LegacyDatabaseContext(applicationContext), namePrefix + nameSuffix, null, version);
        this.nameSuffix = nameSuffix;
        this.tables = tables;
        this.namePrefix = namePrefix;
    }
    /**
     * Creates all tables of the table list and runs their additional statements.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in list order. Each table's extra statements run right after its own
        // create statement, so they can refer to that table.
        for (KeyedItems create : tables) {
            String tableName = "OnCreate() createTable:" + create.key;

            String sql = create.value;
            db.execSQL(sql);

            List<String> items = create.items;
            if (items != null) {
                for (String item : items) {
                    db.execSQL(item);
                }
            }

        }
    }

    /**
     * A change of version runs no statements, so existing tables and rows stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
