/*
 * Redirects this context's database files into the app's internal files directory. Before first
 * use it seeds a missing database from a bundled or imported copy. Both openOrCreateDatabase
 * overrides resolve the path through getDatabasePath, which calls copyImportedDatabase only while
 * the file is absent. So an import happens before SQLite would create an empty file. Sources are
 * tried in order: the app's db assets, then an import folder on external storage.
 */
package com.zenlaro.client.android.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.File;
import java.io.IOException;

public final class LegacyDatabaseContext extends ContextWrapper {
	public LegacyDatabaseContext(final Context base) {
		super(base);
	}

	@Override
	public final File getDatabasePath(final String databaseName) {
		// The path is built under getFilesDir instead of the platform's databases directory, with
		// ".db" appended when missing. For example, "main" becomes <filesDir>/main.db, while
		// "main.db" is kept as is.
		String fullDatabasePath = getFilesDir().getAbsolutePath() + File.separator + databaseName;
		if (!fullDatabasePath.endsWith(".db")) fullDatabasePath += ".db";

		File file = new File(fullDatabasePath);

		// The returned File may still not exist when neither source had the database; opening then
		// creates an empty one.
		if (!file.exists()) {
			copyImportedDatabase(databaseName, fullDatabasePath);
		}

		new StringBuilder("getDatabasePath(").append(databaseName).append(") = ").append(file.getAbsolutePath());

		return file;
	}

	@Override
	public final SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory) {
		// Resolving the name through getDatabasePath rather than passing it to SQLite directly is
		// what triggers the import step before the database is opened.
		final SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);

		new StringBuilder("openOrCreateDatabase(").append(name).append(",,) = ").append(result.getPath());

		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public final SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory, final DatabaseErrorHandler errorHandler) {
		// Resolves the path the same way as the overload above, so both entry points share the
		// import step.
		final SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);

		new StringBuilder("openOrCreateDatabase2(").append(name).append(",,) = ").append(result.getPath());

		return result;
	}

	/**
	 * Tries assets/db/<name>.db first, then a ZenlaroDBImport folder at the external storage
	 * root. Every failure is printed and swallowed. If neither source has the file, nothing is
	 * copied and opening creates an empty database.
	 */
	private void copyImportedDatabase(final String name, final String path) {
		final AssetManager assetManager = getAssets();
		// Asset listings carry full file names, so the name is normalized to end in .db before
		// comparing.
		final String dbName = name.endsWith(".db") ? name: name + ".db";

		try {
			final String[] lipsumFiles = assetManager.list("db");

			for (int i = 0; i < lipsumFiles.length; i++) {
				if (lipsumFiles[i].equals(dbName)) {
					// The first exact match is copied to the resolved path and ends the method, so
					// the external folder is not consulted.
					FileUtils.copyAsset(assetManager, "db" + "/" + dbName, path);

					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// getExternalFilesDir returns null when external storage is unavailable; the resulting
			// exception is caught below like any other failure.
			final String externalDir = getBaseContext().getExternalFilesDir(null).getAbsolutePath();
			final String androidDir = File.separator + "Android" + File.separator + "data";
			final int androidDirPos = externalDir.indexOf(androidDir);
			// For example, "/storage/emulated/0/Android/data/pkg/files" gives
			// "/storage/emulated/0/ZenlaroDBImport". If "/Android/data" is not in the path,
			// indexOf returns -1 and substring throws, which the catch below absorbs.
			final File importDir = new File(externalDir.substring(0, androidDirPos) + File.separator + "ZenlaroDBImport");
			if (importDir.exists()) {
				for (File databaseFile : importDir.listFiles()) {
					// Import files are matched against the name as passed in, without the .db
					// suffix that the asset lookup adds.
					if (StringUtils2.equalsNullSafe(databaseFile.getName(), name)) {
						File destination = new File(path);
						if (!destination.exists()) {
							destination.createNewFile();
						}
						FileUtils.copyFile(databaseFile, new File(path));
						// The source file is deleted after copying, so each import file is used
						// once.
						databaseFile.delete();

						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
