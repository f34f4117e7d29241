/*
 * Implements AbstractStore on top of two SQLite databases and three file stores. TS.db holds
 * replies, movelets, variables, data containers, properties, icons and client updates, while MD.db
 * holds masterdata. The constructor builds both schema lists, opens both databases at version 15
 * and wraps the connections in store objects. Most interface methods then pass the shared
 * `database` connection to static data-access helpers. open/close and open/flush bracket a
 * transaction on TS.db, begin and end wipe data, and sync caches the storage figures that count,
 * capacity and size later return.
 */
package com.zenlaro.client.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.StatFs;
import android.util.Log;

import com.bridelin.zenlaro.client.context.config.Listener;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.ChunkStore;
import com.bridelin.zenlaro.client.context.store.EntryStore;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.context.store.GroupStore;
import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.context.store.KeyStore;
import com.bridelin.zenlaro.client.context.store.NameStore;
import com.bridelin.zenlaro.client.context.store.ObjectStore;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.context.store.TokenStore;
import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.zenlaro.client.d.d.a.records.QuantityRecord;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.event.CategoryIndex;
import com.bridelin.zenlaro.client.event.Clock;
import com.zenlaro.client.android.app.Refreshable;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.database.ClientUpdateStore;
import com.zenlaro.client.android.database.DatabaseHelper;
import com.zenlaro.client.android.database.KeyedItems;
import com.zenlaro.client.android.database.LegacyDatabaseContext;
import com.zenlaro.client.android.database.MasterdataStore;
import com.zenlaro.client.android.database.MoveletDataAccess;
import com.zenlaro.client.android.database.PropertyDataAccess;
import com.zenlaro.client.android.database.ReplyDataAccessDB;
import com.zenlaro.client.android.database.SQLiteCustomIconStore;
import com.zenlaro.client.android.database.SQLiteDataContainerStore;
import com.zenlaro.client.android.database.SQLiteErrorStore;
import com.zenlaro.client.android.database.SQLiteVariableStore;
import com.zenlaro.client.android.util.io.ExternalStorage;
import com.zenlaro.client.android.util.io.FileUtils;
import com.zenlaro.client.android.util.db.DatabaseCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class SqlDataStore extends AbstractStore {
	private final Context context;
	private final Clock config;
	private final AbstractHandler settings;
	/**
	 * The owner id is passed to both DatabaseHelpers along with the TS.db or MD.db name.
	 */
	private final String ownerId;
	/**
	 * Each KeyedItems entry is a table name together with its CREATE statements, handed to the
	 * TS.db helper.
	 */
	private final List<KeyedItems> tableSchemas;
	private final Map<String, SQLiteStatement> statementCache;
	private final List<KeyedItems> masterdataSchemas;

	/**
	 * The helper and connection for TS.db. importTransactional replaces `database`, so code must
	 * read the field each time instead of keeping its own copy.
	 */
	private DatabaseHelper tsHelper;
	private DatabaseHelper mdHelper;
	private SQLiteDatabase database;
	private SQLiteDatabase mdDatabase;

	/**
	 * These three stores wrap the TS.db connection and are rebuilt whenever that connection is
	 * replaced.
	 */
	private SQLiteErrorStore dataContainerStore;
	private SQLiteCustomIconStore indexStore;
	/**
	 * Wraps the MD.db connection and is rebuilt by importMasterdata.
	 */
	private MasterdataStore masterdataStore = null;
	private ClientUpdateStore dataStore = null;
	private Refreshable fileStore;
	private FlagStore syncListener;

	/**
	 * Filled by sync(): min is the smaller free space, max the larger one, and count the bytes
	 * used. All three stay 0 until sync runs.
	 */
	private int min = 0;
	private int max = 0;
	private int count = 0;
	/**
	 * Created by initFileStores. They are set to null if a later re-initialisation fails.
	 */
	private StoreSession webappStore;
	private TokenStore appFileStore;
	private NameStore documentStore;

	/**
	 * Best effort only: any exception is swallowed and the method returns without deleting
	 * anything further.
	 */
	private void cleanupDocuments() {
		try {
			File appDir = ExternalStorage.getAppExternalDir(context);
			// Contents are deleted only when the directory's path contains the package name, which
			// limits the deletion to this app's own directory.
			if (appDir != null && appDir.getAbsolutePath().contains(context.getPackageName())) {
				FileUtils.deleteContents(new File(appDir, "docdata"));
				FileUtils.deleteContents(new File(appDir, "webapps"));
			}
		} catch (Exception err) {
			return;
		}
	}

	/**
	 * Builds the three file stores. documentStore and webappStore are created only while null, so
	 * after begin() the cleared instances are reused. appFileStore is rebuilt every time against
	 * the current app directory.
	 */
	private void initFileStores() {
		boolean existing = ExternalStorage.isFirstRun(context);

		// When ExternalStorage reports a first run, old docdata and webapps contents are removed
		// before the stores are built.
		if (existing) {
			cleanupDocuments();
		}

		try {
			if (this.documentStore == null) {
				this.documentStore = new SandboxStorage(context);
			}

			// The external app directory is used when external storage is in use. Otherwise
			// getFileStreamPath("") gives the internal files directory.
			File appDir = ExternalStorage.isUsingExternal(context)
					? ExternalStorage.getAppExternalDir(context)
					: context.getFileStreamPath("");

			if (this.webappStore == null) {
				this.webappStore = new DocumentStorage(context, context.getFilesDir(), fileStore);
			}

			this.appFileStore = new WebappStorage(context, appDir);
		} catch (Exception err) {
			// On failure all three stores are nulled together, so no half-built set is left
			// behind, and the error is rethrown unchecked.
			this.webappStore = null;
			this.appFileStore = null;
			this.documentStore = null;
			throw new RuntimeException("DocumentDataaccess / WebappsDataaccces could not be initialized: " + err.getMessage());
		}
	}

	public SqlDataStore(Context ctx, String owner, Clock cfg, Cipher encryption, CategoryIndex categoryIndex, Refreshable fileStore, FlagStore netListener) {
		super(encryption);
		context = ctx;
		config = cfg;
		this.fileStore = fileStore;
		syncListener = netListener;

		// settings is taken from the passed Clock, so cfg must not be null.
		settings = cfg.config;
		ownerId = owner;
		tableSchemas = new ArrayList<KeyedItems>();
		statementCache = new HashMap<String, SQLiteStatement>();

		// The chunk number is part of the primary key, so one container name in one namespace can
		// span several rows.
		tableSchemas.add(new KeyedItems("DataContainer", "CREATE TABLE IF NOT EXISTS DataContainer"
																			  + " (containerName TEXT, namespace TEXT, uploadPrio INTEGER, creationTimestamp INTEGER, compressedData BLOB, compressedDataChunkNum INTEGER, PRIMARY KEY(containerName, namespace, compressedDataChunkNum))"));
		// SQLiteErrorStore and, below, MoveletDataAccess append their own table definitions to the
		// same list.
		SQLiteErrorStore.addTableSchema(tableSchemas);
		tableSchemas.add(new KeyedItems("GlobalVariable", "CREATE TABLE IF NOT EXISTS GlobalVariable"
																				  + " (variableName TEXT, namespace TEXT, data BLOB, dataChunkNum INTEGER, PRIMARY KEY(variableName, namespace, dataChunkNum))"));
		// LocalVariable keys its namespace by INTEGER while GlobalVariable uses TEXT;
		// getLocalStore and getNamedStore choose between them.
		tableSchemas.add(new KeyedItems("LocalVariable", "CREATE TABLE IF NOT EXISTS LocalVariable"
																				 + " (variableName TEXT, namespace INTEGER, data BLOB, dataChunkNum INTEGER, PRIMARY KEY(variableName, namespace, dataChunkNum))"));
		MoveletDataAccess.createTableDefinitions(tableSchemas);
		tableSchemas.add(new KeyedItems("Property", "CREATE TABLE IF NOT EXISTS Property"
																			+ " (propertyId INTEGER PRIMARY KEY, value BLOB)"));
		tableSchemas.add(new KeyedItems("ReplyMovelet", "CREATE TABLE IF NOT EXISTS ReplyMovelet"
																				+ " (moveletUID INTEGER, countNo INTEGER, questionNum INTEGER, previousQuestionNum INTEGER, qCountNorm INTEGER, qCountAbs INTEGER, flag INTEGER, uploadPrio INTEGER, compressedData BLOB, PRIMARY KEY(moveletUID, countNo))"));
		tableSchemas.add(new KeyedItems("ReplyQuestion", "CREATE TABLE IF NOT EXISTS ReplyQuestion"
																					 + " (moveletUID INTEGER, countNo INTEGER,  questionNum INTEGER, parameterValues TEXT, qCountNorm INTEGER, numItems INTEGER, data BLOB, dataChunkNum INTEGER, invalidationMask BLOB, compressedData BLOB, PRIMARY KEY(moveletUID, countNo, questionNum, parameterValues, dataChunkNum))"));
		tableSchemas.add(new KeyedItems("CustomIcons", "CREATE TABLE IF NOT EXISTS CustomIcons"
																				   + " (customIconID INTEGER PRIMARY KEY, value BLOB)"));
		tableSchemas.add(new KeyedItems("MasterdataClientUpdate", "CREATE TABLE IF NOT EXISTS MasterdataClientUpdate"
																					+ " (poolId INTEGER, key TEXT, changetime INTEGER, data BLOB, dataChunkNum INTEGER, totalNumDataChunks INTEGER, PRIMARY KEY(poolId, key, changeTime, dataChunkNum))"));

		masterdataSchemas = new ArrayList<KeyedItems>();
		// The primary key covers key, pool and chunk. Each index below begins with poolId and ends
		// with dataChunkNum, so a lookup by pool plus one group or filter column can use an index.
		KeyedItems mdTable = new KeyedItems("Masterdata", "CREATE TABLE IF NOT EXISTS Masterdata"
																				  + " (poolId INTEGER, poolGroup TEXT, key TEXT, filter1 TEXT, filter2 TEXT, filter3 TEXT, filter4 INTEGER, filter5 INTEGER, filter6 INTEGER, description TEXT, encryptionAlgorithm INTEGER, encryptionIV BLOB, encryptionHMAC BLOB, data BLOB, dataChunkNum INTEGER, totalNumDataChunks INTEGER, PRIMARY KEY(key, poolid, dataChunkNum))");
		mdTable.addItem("CREATE INDEX IF NOT EXISTS MasterdataGroup ON Masterdata (poolId, poolGroup, dataChunkNum)");
		mdTable.addItem("CREATE INDEX IF NOT EXISTS MasterdataF1 ON Masterdata (poolId, filter1, dataChunkNum)");
		mdTable.addItem("CREATE INDEX IF NOT EXISTS MasterdataF2 ON Masterdata (poolId, filter2, dataChunkNum)");
		mdTable.addItem("CREATE INDEX IF NOT EXISTS MasterdataF3 ON Masterdata (poolId, filter3, dataChunkNum)");
		mdTable.addItem("CREATE INDEX IF NOT EXISTS MasterdataF4 ON Masterdata (poolId, filter4, dataChunkNum)");
		mdTable.addItem("CREATE INDEX IF NOT EXISTS MasterdataF5 ON Masterdata (poolId, filter5, dataChunkNum)");
		mdTable.addItem("CREATE INDEX IF NOT EXISTS MasterdataF6 ON Masterdata (poolId, filter6, dataChunkNum)");
		masterdataSchemas.add(mdTable);
		masterdataSchemas.add(new KeyedItems("MasterdataAck", "CREATE TABLE IF NOT EXISTS MasterdataAck"
																					  + " (poolId INTEGER, poolGroup TEXT, oldTimestamp INTEGER, newTimestamp INTEGER, needsAck INTEGER, PRIMARY KEY(poolId, poolGroup))"));
		masterdataSchemas.add(new KeyedItems("MasterdataInfo", "CREATE TABLE IF NOT EXISTS MasterdataInfo"
																					   + " (infoId INTEGER, value TEXT, PRIMARY KEY(infoId))"));

		try {
			// TS.db is opened first and its wrappers are built before MD.db is touched, so a
			// failure in MD.db still surfaces as the same RuntimeException, with its cause kept.
			tsHelper = new DatabaseHelper(context, ownerId, "TS.db", tableSchemas, 15);
			database = tsHelper.getWritableDatabase();
			dataContainerStore = new SQLiteErrorStore(database);
			indexStore = new SQLiteCustomIconStore(database);
			dataStore = new ClientUpdateStore(database);

			mdHelper = new DatabaseHelper(context, ownerId, "MD.db", masterdataSchemas, 15);
			mdDatabase = mdHelper.getWritableDatabase();
			// Makes LIKE case-sensitive on this connection only. The setting does not persist, so
			// importMasterdata reissues it on the reopened connection.
			mdDatabase.execSQL("PRAGMA case_sensitive_like = true");
			masterdataStore = new MasterdataStore(mdDatabase);
		} catch (Exception err) {
			throw new RuntimeException("Database could not be initialized: " + err.getMessage(), err);
		}

		// File stores come after both databases. A failure here also aborts construction with a
		// RuntimeException.
		initFileStores();

		// webappStore is registered under the single category index 5; the cast to Listener
		// assumes the DocumentStorage instance implements it.
		if ( this.webappStore != null && categoryIndex != null) {
			categoryIndex.putCategoryIndices((Listener) this.webappStore, new int[] {5});
		}
	}

	/**
	 * Copies the helper's database file, found by prefix plus suffix, to the destination, creating
	 * the destination's parent directories first.
	 */
	private void backupData(final DatabaseHelper helper, final String destination) throws Exception {
		Context ctx = context;
		File sourcePath = new LegacyDatabaseContext(ctx).getDatabasePath(helper.namePrefix + helper.nameSuffix);
		File backupPath = new File(destination);
		backupPath.getParentFile().mkdirs();
		DatabaseCopier.copyFile(sourcePath, backupPath);
		Log.i(helper.tag, "Database backup successful: " + backupPath);
	}

	/**
	 * Closes the helper, overwrites its database file with the backup, then reopens it. Callers must replace
	 * every cached SQLiteDatabase and any store built on the old one.
	 */
	private SQLiteDatabase restoreData(final DatabaseHelper helper, final String destination) throws Exception {
		Context ctx = context;
		File targetPath = new LegacyDatabaseContext(ctx).getDatabasePath(helper.namePrefix + helper.nameSuffix);
		File backupPath = new File(destination);
		targetPath.getParentFile().mkdirs();
		// Closing first means no open connection still points at the file while it is overwritten.
		helper.close();
		DatabaseCopier.copyFile(backupPath, targetPath);
		Log.i(helper.tag, "Database restore successful: " + backupPath);
		return helper.getWritableDatabase();
	}

	/**
	 * Releases resources: it ends any open TS.db transaction, closes both helpers and unregisters
	 * the document store's media receiver.
	 */
	@Override
	public final void clearAll() {
		if (database != null && tsHelper != null) {
			try {
				// endTransaction throws when no transaction is active; that error is ignored so
				// the helper is still closed.
				database.endTransaction();
			} catch (Exception err) {
			}
			tsHelper.close();
		}

		if (mdDatabase != null && mdHelper != null) {
			mdHelper.close();
		}

		if (this.webappStore != null) {
			DocumentStorage doc = (DocumentStorage) this.webappStore;
			try {
				// unregisterReceiver throws if the receiver is not registered, and that is ignored
				// here.
				doc.context.unregisterReceiver(doc.mediaReceiver);
			} catch (Exception err) {
			}
		}
	}

	@Override
	public final GroupStore transaction() throws Exception {
		// Returns the SQLiteErrorStore wrapper even though the method is named transaction().
		return dataContainerStore;
	}

	@Override
	public final FlagStore info() {
		return syncListener;
	}

	@Override
	public final Object[] pending() throws Exception {
		// All reply-related reads below work on the current TS.db connection through
		// ReplyDataAccessDB.
		return ReplyDataAccessDB.listAllKeys(database);
	}

	@Override
	public final TransferStore openReply(Object key) throws Exception {
		return new ReplyDataAccessDB(database, key);
	}

	@Override
	public final int countReplies() throws Exception {
		return ReplyDataAccessDB.countPendingMovelets(database);
	}

	@Override
	public final Object[] getReplySets(int num) throws Exception {
		return ReplyDataAccessDB.listPendingCounts(database, num);
	}

	@Override
	public final TransferStore[] tree() throws Exception {
		return ReplyDataAccessDB.loadAllReplySets(database);
	}

	@Override
	public final Object[] listReplySets(int num) throws Exception {
		return ReplyDataAccessDB.listPendingByPriority(num, database);
	}

	/**
	 * Writes one ReplyMovelet header row and returns a data access object bound to that movelet
	 * uid and session id, ready to hold question rows.
	 */
	@Override
	public final TransferStore saveReply(ReplySet replySet) throws Exception {
		ReplyDataAccessDB dataAccess = new ReplyDataAccessDB(database, replySet.getMuid(), replySet.getSessionId());
		// The ReplySet is wrapped in a QuantityRecord, whose getters give the column values.
		dataAccess.replyMovelet = new QuantityRecord(replySet);
		ContentValues values = new ContentValues();
		try {
			values.put("moveletUID", dataAccess.replyMovelet.getMuid());
			values.put("countNo", dataAccess.replyMovelet.getSessionId());
			// Status A, B and C go to questionNum, previousQuestionNum and qCountNorm; qcta goes
			// to qCountAbs and pos to uploadPrio.
			values.put("questionNum", dataAccess.replyMovelet.getStatusA());
			values.put("previousQuestionNum", dataAccess.replyMovelet.getStatusB());
			values.put("qCountNorm", dataAccess.replyMovelet.getStatusC());
			values.put("qCountAbs", dataAccess.replyMovelet.getQcta());
			values.put("flag", dataAccess.replyMovelet.getFlag());
			values.put("uploadPrio", dataAccess.replyMovelet.getPos());
			values.put("compressedData", dataAccess.replyMovelet.getPayload());
			// insertOrThrow raises SQLiteConstraintException if a row with the same (moveletUID,
			// countNo) already exists, so a duplicate save throws instead of returning.
			dataAccess.database.insertOrThrow("ReplyMovelet", null, values);
		} finally {
			values.clear();
		}

		return dataAccess;
	}

	@Override
	public final void removeReplies(int moveletUid, int countNo) throws Exception {
		String[] params = new String[] {String.valueOf(moveletUid), String.valueOf(countNo)};
		database.delete("ReplyMovelet", "moveletUID = ? AND countNo = ?", params);
		database.delete("ReplyQuestion", "moveletUID = ? AND countNo = ?", params);
	}

	@Override
	public final void removeReplySets(int num) throws Exception {
		String[] params = new String[] {String.valueOf(num)};
		database.delete("ReplyMovelet", "moveletUID = ?", params);
		database.delete("ReplyQuestion", "moveletUID = ?", params);
	}

	@Override
	public final ItemStore index() {
		return masterdataStore;
	}

	@Override
	public final KeyStore entries() {
		return dataStore;
	}

	@Override
	public final ChunkStore meta() {
		return indexStore;
	}

	@Override
	public final TransferStore readIntCount(int num) throws Exception {
		// Loads the unfinished reply set for the given number, using the static loader.
		return ReplyDataAccessDB.loadUnfinishedReplySet(database, num);
	}

	@Override
	public final RecordStore getRecord(int uid) throws Exception {
		return MoveletDataAccess.loadMovelet(database, uid);
	}

	@Override
	public final int[] listMoveletIds(byte[] data) throws Exception {
		return MoveletDataAccess.findMoveletIds(database, data);
	}

	@Override
	public final Hashtable getEntryTable() throws Exception {
		return MoveletDataAccess.loadMoveletTable(database);
	}

	@Override
	public final TransferStore readInt(int count, int num) throws Exception {
		return new ReplyDataAccessDB(database, count, num);
	}

	@Override
	public final int countBlobs() throws Exception {
		return SQLiteDataContainerStore.countContainers(database);
	}

	@Override
	public final ObjectStore getObjectStore(String name) throws Exception {
		return new SQLiteDataContainerStore(database, name);
	}

	/**
	 * Same as getObjectStore: a new SQLiteDataContainerStore is built on every call.
	 */
	@Override
	public final ObjectStore openObjectStore(String name) throws Exception {
		return getObjectStore(name);
	}

	@Override
	public final Object[] getLocalVariables(int num) throws Exception {
		return SQLiteDataContainerStore.listContainers(database, num);
	}

	@Override
	public final String[] keys() throws Exception {
		return SQLiteVariableStore.listGlobalNamespaces(database);
	}

	/**
	 * A String name selects GlobalVariable rows, while the int overload below selects
	 * LocalVariable rows.
	 */
	@Override
	public final EntryStore getNamedStore(String name) throws Exception {
		return new SQLiteVariableStore(database, name);
	}

	@Override
	public final EntryStore openNamespace(String name) throws Exception {
		return getNamedStore(name);
	}

	@Override
	public final void deleteNamedStore(String name) throws Exception {
		SQLiteVariableStore.clearGlobalVariables(database, name);
	}

	@Override
	public final EntryStore getLocalStore(int num) throws Exception {
		return new SQLiteVariableStore(database, num);
	}

	@Override
	public final EntryStore openLocalEntryStore(int num) throws Exception {
		return getLocalStore(num);
	}

	@Override
	public final void deleteLocalStore(int num) throws Exception {
		SQLiteVariableStore.clearLocalVariables(database, num);
	}

	@Override
	public final RecordStore addMovelet(Movelet movelet) throws Exception {
		return MoveletDataAccess.insertMovelet(database, movelet);
	}

	@Override
	public final byte[] loadRaw(int key) throws Exception {
		return PropertyDataAccess.getPropertyValue(database, key);
	}

	/**
	 * Works as an upsert: if no value is found for the key an insert is made, otherwise the value
	 * column is updated. For example, the first call with key 7 inserts (7, value), and a second
	 * call with key 7 replaces the value.
	 */
	@Override
	public final void setPropertyValue(int key, byte[] value) throws Exception {
		SQLiteDatabase db = database;
		byte[] stored = PropertyDataAccess.getPropertyValue(db, key);
		if (stored == null) {
			ContentValues values = new ContentValues();
			try {
				values.put("propertyId", key);
				values.put("value", value);
				db.insertOrThrow("Property", null, values);
			} finally {
				values.clear();
			}

		} else {
			ContentValues values = new ContentValues();
			try {
				values.put("value", value);
				db.update("Property", values, "propertyId = ?", new String[] {String.valueOf(key)});
			} finally {
				values.clear();
			}

		}
	}

	@Override
	public final void removeMovelet(int key) throws Exception {
		MoveletDataAccess.deleteById(database, key);
	}

	@Override
	public final void ready() throws Exception {
		// Clears the error store table and nothing else.
		SQLiteErrorStore.clearErrors(database);
	}

	/**
	 * Wipes TS.db replies, movelets, variables, data containers and client updates, all MD.db
	 * masterdata, the stored external-storage preference and the document directories. It then
	 * clears and rebuilds the file stores. Property, CustomIcons and error rows survive; only
	 * end() removes them.
	 */
	@Override
	public final void begin() throws Exception {
		SQLiteDatabase db = database;
		db.execSQL("DELETE FROM ReplyMovelet");
		db.execSQL("DELETE FROM ReplyQuestion");
		MoveletDataAccess.deleteAll(database);

		db = database;
		db.execSQL("DELETE FROM GlobalVariable");
		db.execSQL("DELETE FROM LocalVariable");
		database.execSQL("DELETE FROM DataContainer");
		database.execSQL("DELETE FROM MasterdataClientUpdate");
		// MD.db is cleared through its own connection, not `database`.
		MasterdataStore.clearAll(mdDatabase);

		ExternalStorage.clearPreference(context);
		cleanupDocuments();
		if (documentStore != null) this.documentStore.clear();
		if (webappStore != null) this.webappStore.clear();
		if (appFileStore != null) this.appFileStore.clear();

		// Rebuilding may throw a RuntimeException, which leaves the file stores null.
		initFileStores();
	}

	@Override
	public final void end() throws Exception {
		// Runs the full begin() wipe first, then also removes properties, errors and custom icons.
		begin();
		database.execSQL("DELETE FROM Property");

		SQLiteErrorStore.clearErrors(database);
		database.execSQL("DELETE FROM CustomIcons");
	}

	// Collects free space and used space of internal and external storage, in bytes clamped to int
	@Override
	public final void sync() throws Exception {
		String internalPath = context.getFileStreamPath("").getAbsolutePath();
		// Internal free and used space are measured first. If the external directory is missing or
		// measuring it throws, externalBytes falls back to 0.
		int internalBytes = SqlDataStore.measureFreeSpace(internalPath);
		int internalUsed = measureDirectorySize(internalPath);

		int externalBytes;
		int externalUsed = 0;
		try {
			externalBytes = SqlDataStore.measureFreeSpace(ExternalStorage.getAppExternalDir(context).getAbsolutePath());
			externalUsed = measureDirectorySize(ExternalStorage.getAppExternalDir(context).getAbsolutePath());
		} catch (Exception err) {
			externalBytes = 0;
		}

		// For example, 500 MB internal and 2 GB external free gives min 524288000 and max
		// 2147483647, because measureFreeSpace clamps at Integer.MAX_VALUE. An external failure
		// makes min 0.
		this.min = Math.min(internalBytes, externalBytes);
		this.max = Math.max(internalBytes, externalBytes);
		this.count = internalUsed + externalUsed;
	}

	/**
	 * Sums file lengths recursively, clamping each file to Integer.MAX_VALUE before adding it. A
	 * path that is not a directory returns 0.
	 */
	private int measureDirectorySize(String path) {
		int total = 0;

		File dir = new File(path);
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();

			for (int i = 0; i < files.length; ++i) {
				File file = files[i];
				if (file.isDirectory()) {
					total += measureDirectorySize(file.getAbsolutePath());
				} else {
					total += (int) Math.min(file.length(), 2147483647L);
				}
			}
		}

		return total;
	}

	private static int measureFreeSpace(String path) {
		long result = 0L;
		StatFs statFs = new StatFs(path);
		// Free bytes are available blocks times block size. A non-positive result gives 0, and
		// anything above Integer.MAX_VALUE, such as 4,096,000,000, gives 2147483647.
		result = ViewUtils.getAvailableBlocks(statFs) * ViewUtils.getBlockSize(statFs);
		return result > 0L ? (int) Math.min(result, 2147483647L) : 0;
	}

	@Override
	public final void flush() throws Exception {
		// Ending the transaction without setTransactionSuccessful rolls back everything since
		// open().
		database.endTransaction();
	}

	@Override
	public final void compact() throws Exception {
		// ANALYZE refreshes SQLite's query planner statistics, here for TS.db. rollback() below
		// does the same for MD.db.
		database.execSQL("ANALYZE");
	}

	@Override
	public final void rollback() throws Exception {
		mdDatabase.execSQL("ANALYZE");
	}

	@Override
	public final int count() throws Exception {
		return count;
	}

	@Override
	public final int capacity() throws Exception {
		// Returns the smaller free space cached by sync; size() returns the larger one.
		return min;
	}

	@Override
	public final int size() throws Exception {
		return max;
	}

	@Override
	public final void open() throws Exception {
		// Starts an exclusive TS.db transaction. It must be ended by close() to commit or by
		// flush() to roll back.
		database.beginTransaction();
	}

	@Override
	public final void close() throws Exception {
		try {
			// Marking the transaction successful makes the endTransaction in finally commit it. If
			// marking throws, endTransaction still runs and rolls back.
			database.setTransactionSuccessful();
		} catch (Exception err) {
			throw err;
		} finally {
			database.endTransaction();
			// Releases SQLite's cached memory after each commit or failed commit.
			SQLiteDatabase.releaseMemory();
		}
	}

	@Override
	public final void exportTransactional(String destination) throws Exception {
		backupData(tsHelper, destination);
	}

	@Override
	public final void importTransactional(String source) throws Exception {
		// SQLiteErrorStore, SQLiteCustomIconStore and ClientUpdateStore wrap the connection, so
		// they are rebuilt on the restored one.
		database = restoreData(tsHelper, source);
		dataContainerStore = new SQLiteErrorStore(database);
		indexStore = new SQLiteCustomIconStore(database);
		dataStore = new ClientUpdateStore(database);
	}

	@Override
	public final void exportMasterdata(String destination) throws Exception {
		backupData(mdHelper, destination);
	}

	@Override
	public final void importMasterdata(String source) throws Exception {
		mdDatabase = restoreData(mdHelper, source);
		// The reopened connection is new, so the case-sensitive LIKE setting and the masterdata
		// wrapper are both set up again.
		mdDatabase.execSQL("PRAGMA case_sensitive_like = true");
		masterdataStore = new MasterdataStore(mdDatabase);
	}

	@Override
	public final StoreSession groups() {
		// groups, items and links return the file stores, which are null after a failed
		// re-initialisation in begin().
		return webappStore;
	}

	@Override
	public final TokenStore items() {
		return appFileStore;
	}

	@Override
	public final NameStore links() {
		return documentStore;
	}

	@Override
	public final String name() throws Exception {
		// Throws if the app external directory cannot be resolved.
		return ExternalStorage.getAppExternalDir(context).getAbsolutePath();
	}
}
