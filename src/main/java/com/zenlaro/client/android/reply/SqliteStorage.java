/*
 * Builds the SQLite-backed record cache. The constructor assembles CREATE statements for two
 * databases, TS.db for forms, variables, containers, errors, properties, replies and icons, and
 * MD.db for master data, opens both through DatabaseHelper and wraps TS.db in the per-table access
 * classes. File-based stores for documents, webapps and names are created afterwards over external
 * or internal storage. Each overridden method then returns one of these objects or delegates one
 * query to a static helper on tsDatabase, so the constructor must have opened it first; refresh
 * closes both helpers.
 */
package com.zenlaro.client.android.reply;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridelin.zenlaro.client.cache.BlobSource;
import com.bridelin.zenlaro.client.cache.Form;
import com.bridelin.zenlaro.client.cache.RecordCache;
import com.bridelin.zenlaro.client.cache.Section;
import com.bridelin.zenlaro.client.cache.SectionSource;
import com.bridelin.zenlaro.client.cache.Table;
import com.bridelin.zenlaro.client.cache.TableProvider;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.NameStore;
import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.context.store.TokenStore;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.event.Clock;
import com.zenlaro.client.android.database.DatabaseHelper;
import com.zenlaro.client.android.database.KeyedItems;
import com.zenlaro.client.android.util.io.ExternalStorage;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class that collects the various data accessing components.
 */
public final class SqliteStorage extends RecordCache {
    /**
     * CREATE statements for TS.db, in the order they are added in the constructor; passed to the
     * TS DatabaseHelper.
     */
    private final List<KeyedItems> tsTables;
    private SQLiteDatabase tsDatabase;
    private ErrorLog errorLog;
    private CustomIconDao customIcons;
    private StoreSession documentData;
    private NameStore fileStore;
    private TokenStore webappData;

    /**
     * Helper and handle for MD.db; mdDatabase is opened only if TS.db opened first without an
     * exception.
     */
    private DatabaseHelper mdHelper;
    private SQLiteDatabase mdDatabase;
    private final List<KeyedItems> mdTables;
    private MasterdataDb masterdataDb = null;

    /**
     * refresh closes TS.db through this helper.
     */
    private DatabaseHelper tsHelper;
    private final Map<String, SQLiteStatement> statements;
    private final Context context;
    /**
     * Copied from appName and given to both DatabaseHelpers.
     */
    private final String storageId;
    private final AbstractHandler settings;
    private final Clock config;

    private int moveletCountA = 0;
    private int moveletCountB = 0;
    private int moveletCountC = 0;

    public SqliteStorage(final Context context,
                         final String appName,
                         final Clock config,
                         final Cipher encryption) {
        super(encryption);
        this.context = context;
        this.config = config;
        settings = config.config;

        storageId = appName;

        this.tsTables = new ArrayList<KeyedItems>();
        statements = new HashMap<String, SQLiteStatement>();

        // Containers are split into chunk rows keyed by containerName, namespace and
        // compressedDataChunkNum; DataContainerDao reads them by column position, so the column
        // order here matters.
        tsTables.add(new KeyedItems("DataContainer",
                "CREATE TABLE IF NOT EXISTS DataContainer (" +
                        "containerName TEXT, " +
                        "namespace TEXT, " +
                        "uploadPrio INTEGER, " +
                        "compressedData BLOB, " +
                        "compressedDataChunkNum INTEGER, " +
                        "PRIMARY KEY(containerName, namespace, compressedDataChunkNum)" +
                        ")")
        );

        // The Error schema comes from ErrorLog, whose reader indexes errData by its position in
        // this column list.
        ErrorLog.addErrorTable(tsTables);


        tsTables.add(new KeyedItems("GlobalVariable",
                "CREATE TABLE IF NOT EXISTS GlobalVariable (" +
                        "variableName TEXT, " +
                        "namespace TEXT, " +
                        "data BLOB, " +
                        "dataChunkNum INTEGER, " +
                        "PRIMARY KEY(variableName, namespace, dataChunkNum)" +
                        ")")
        );

        // LocalVariable types namespace as INTEGER while GlobalVariable uses TEXT; VariableStore
        // picks between them by whether its namespace is an Integer.
        tsTables.add(new KeyedItems("LocalVariable",
                "CREATE TABLE IF NOT EXISTS LocalVariable (" +
                        "variableName TEXT, " +
                        "namespace INTEGER, " +
                        "data BLOB, " +
                        "dataChunkNum INTEGER, " +
                        "PRIMARY KEY(variableName, namespace, dataChunkNum)" +
                        ")")
        );

        // Movelet and Question schemas come from MoveletStore, which reads both tables by column
        // position.
        MoveletStore.addMoveletTables(tsTables);
        // Property holds one blob per propertyId, read by readBytes.
        tsTables.add(new KeyedItems("Property",
                "CREATE TABLE IF NOT EXISTS Property (" +
                        "propertyId INTEGER PRIMARY KEY, " +
                        "value BLOB" +
                        ")")
        );

        // One ReplyMovelet row per moveletUID and countNo.
        tsTables.add(new KeyedItems("ReplyMovelet",
                "CREATE TABLE IF NOT EXISTS ReplyMovelet (" +
                        "moveletUID INTEGER, " +
                        "countNo INTEGER, " +
                        "questionNum INTEGER, " +
                        "previousQuestionNum INTEGER, " +
                        "qCountNorm INTEGER, " +
                        "qCountAbs INTEGER, " +
                        "flag INTEGER, " +
                        "uploadPrio INTEGER, " +
                        "compressedData BLOB, " +
                        "PRIMARY KEY(moveletUID, countNo)" +
                        ")")
        );

        // The ReplyQuestion key includes parameterValues and dataChunkNum, so one question under
        // the same moveletUID and countNo can hold several parameter sets, each split into chunks.
        tsTables.add(new KeyedItems("ReplyQuestion",
                "CREATE TABLE IF NOT EXISTS ReplyQuestion (" +
                        "moveletUID INTEGER, " +
                        "countNo INTEGER, " +
                        " questionNum INTEGER, " +
                        "parameterValues TEXT, " +
                        "qCountNorm INTEGER, " +
                        "numItems INTEGER, " +
                        "data BLOB, " +
                        "dataChunkNum INTEGER, " +
                        "invalidationMask BLOB, " +
                        "compressedData BLOB, " +
                        "PRIMARY KEY(moveletUID, countNo, questionNum, parameterValues, dataChunkNum)" +
                        ")")
        );

        // CustomIcons is read through CustomIconDao, which getBlobSource returns.
        tsTables.add(new KeyedItems("CustomIcons",
                "CREATE TABLE IF NOT EXISTS CustomIcons (" +
                        "customIconID INTEGER PRIMARY KEY, " +
                        "value BLOB" + ")")
        );


        // Masterdata DB for Masterdata, MasterdataAck, MasterdataInfo

        this.mdTables = new ArrayList<KeyedItems>();

        // Masterdata rows are chunked too, with totalNumDataChunks stored on each row; poolid in
        // the primary key names the poolId column because SQLite identifiers are case-insensitive.
        final KeyedItems masterdata = new KeyedItems("Masterdata",
                "CREATE TABLE IF NOT EXISTS Masterdata (" +
                        "poolId INTEGER, " +
                        "poolGroup TEXT, " +
                        "key TEXT, " +
                        "filter1 TEXT, " +
                        "filter2 TEXT, " +
                        "filter3 TEXT, " +
                        "filter4 INTEGER, " +
                        "filter5 INTEGER, " +
                        "filter6 INTEGER, " +
                        "description TEXT, " +
                        "encryptionAlgorithm INTEGER, " +
                        "encryptionIV BLOB, " +
                        "encryptionHMAC BLOB, " +
                        "data BLOB, " +
                        "dataChunkNum INTEGER, " +
                        "totalNumDataChunks INTEGER, " +
                        "PRIMARY KEY(key, poolid, dataChunkNum)" +
                        ")");
        // Each index starts with poolId and ends with dataChunkNum, so a lookup within one pool by
        // group or by one filter column, ordered by chunk, can use it; the statements are attached
        // to the Masterdata entry instead of being listed as separate tables.
        masterdata.addItem("CREATE INDEX IF NOT EXISTS MasterdataGroup ON Masterdata (" +
                "poolId, poolGroup, dataChunkNum" +
                ")");
        masterdata.addItem("CREATE INDEX IF NOT EXISTS MasterdataF1 ON Masterdata (" +
                "poolId, filter1, dataChunkNum" +
                ")");
        masterdata.addItem("CREATE INDEX IF NOT EXISTS MasterdataF2 ON Masterdata (" +
                "poolId, filter2, dataChunkNum" +
                ")");
        masterdata.addItem("CREATE INDEX IF NOT EXISTS MasterdataF3 ON Masterdata (" +
                "poolId, filter3, dataChunkNum" +
                ")");
        masterdata.addItem("CREATE INDEX IF NOT EXISTS MasterdataF4 ON Masterdata (" +
                "poolId, filter4, dataChunkNum" +
                ")");
        masterdata.addItem("CREATE INDEX IF NOT EXISTS MasterdataF5 ON Masterdata (" +
                "poolId, filter5, dataChunkNum" +
                ")");
        masterdata.addItem("CREATE INDEX IF NOT EXISTS MasterdataF6 ON Masterdata (" +
                "poolId, filter6, dataChunkNum" +
                ")");
        mdTables.add(masterdata);

        mdTables.add(new KeyedItems("MasterdataAck",
                "CREATE TABLE IF NOT EXISTS MasterdataAck (" +
                        "poolId INTEGER, " +
                        "poolGroup TEXT, " +
                        "timestamp INTEGER, " +
                        "needsAck INTEGER, " +
                        "PRIMARY KEY(poolId, poolGroup)" +
                        ")")
        );

        mdTables.add(new KeyedItems("MasterdataInfo",
                "CREATE TABLE IF NOT EXISTS MasterdataInfo (" +
                        "infoId INTEGER, " +
                        "value TEXT, " +
                        "PRIMARY KEY(infoId)" +
                        ")")
        );

        try {
            // TS.db opens first and an exception skips every later step of this block, so a
            // failure on TS.db also leaves errorLog, customIcons, mdDatabase and masterdataDb
            // null, while a failure on MD.db leaves only the masterdata fields unset.
            tsHelper = new DatabaseHelper(context, storageId, "TS.db", tsTables, 3);
            tsDatabase = tsHelper.getWritableDatabase();

            this.errorLog = new ErrorLog(tsDatabase);

            this.customIcons = new CustomIconDao(tsDatabase);

            mdHelper = new DatabaseHelper(context, storageId, "MD.db", mdTables, 2);
            mdDatabase = mdHelper.getWritableDatabase();

            this.masterdataDb = new MasterdataDb(mdDatabase);
        } catch (final Exception ignored) {
            // Databases stay unavailable.
        }


        // Clean the document and webapp directories from the external app directory.
        if (ExternalStorage.isFirstRun(context)) {
            // Both directories are cleared in one try, so an exception while clearing docdata
            // leaves webapps untouched.
            try {
                // Only if the app-data-directory is a separate directory containing the package name.
                File externalDir = ExternalStorage.getAppExternalDir(context);
                // The null check covers the case where no external app directory is available.
                if (externalDir != null && externalDir.getAbsolutePath().contains(context.getPackageName())) {
                    File docDir = new File(externalDir, "docdata");
                    FileUtils.deleteContents(docDir);

                    File wappDir = new File(externalDir, "webapps");
                    FileUtils.deleteContents(wappDir);
                }
            } catch (final Exception ignored) {
                // Cleanup failures are ignored.
            }
        }


        // The three file stores are built in one try; any failure nulls all of them and aborts
        // construction, so a constructed instance always returns non-null from getHeader, getMeta
        // and getSettings.
        try {
            fileStore = new com.zenlaro.client.android.storage.SandboxStorage(context);
            File baseDir;
            // The base directory for documents and webapps is the external app directory when
            // ExternalStorage reports it is in use, otherwise the app's private files directory
            // given by getFileStreamPath("").
            if (ExternalStorage.isUsingExternal(context)) {
                baseDir = ExternalStorage.getAppExternalDir(context);
            } else {
                baseDir = context.getFileStreamPath("");
            }
            documentData = new com.zenlaro.client.android.storage.DocumentStorage(context, baseDir, null);
            webappData = new com.zenlaro.client.android.storage.WebappStorage(context, baseDir);

        } catch (final Exception e) {
            documentData = null;
            webappData = null;
            fileStore = null;
            // Only the original message is carried over; the original exception is not attached as
            // the cause.
            throw new RuntimeException("DocumentDataaccess / WebappsDataaccces could not be initialized: " + e.getMessage());
        }
    }

    /**
     * formId is used as a moveletUID; returns null when the Movelet table has no such row.
     */
    @Override
    public final Form openForm(final int formId) throws Exception {
        return MoveletStore.loadMovelet(tsDatabase, formId);
    }

    /**
     * The bytes are not decoded here: they serve as the movelet filter, so an empty array returns
     * every movelet id, otherwise only ids whose filterValue is empty or equal to data.
     */
    @Override
    public final int[] decodeIntArray(final byte[] data) throws Exception {
        return MoveletStore.findMoveletIds(tsDatabase, data);
    }

    /**
     * Delegates entirely to SQLiteReplyStore.loadAll on TS.db.
     */
    @Override
    public final Section[] getSections() throws Exception {
        return SQLiteReplyStore.loadAll(tsDatabase);
    }

    /**
     * Returns the ErrorLog built at construction, or null if opening TS.db threw.
     */
    @Override
    public final TableProvider getTableProvider() throws Exception {
        return this.errorLog;
    }

    /**
     * Namespace strings from DataContainer; each one can be passed to openSection.
     */
    @Override
    public final String[] listKeys() throws Exception {
        return DataContainerDao.getNamespaces(tsDatabase);
    }

    /**
     * Builds a new DataContainerDao per call without checking that the namespace exists; an
     * unknown namespace simply yields no container names.
     */
    @Override
    public final SectionSource openSection(final String namespace) throws Exception {
        return new DataContainerDao(tsDatabase, namespace);
    }


    /**
     * Namespaces of GlobalVariable, to be used with getTableByName.
     */
    @Override
    public final String[] listNames() throws Exception {
        return VariableStore.getGlobalNamespaces(tsDatabase);
    }

    /**
     * A String namespace makes VariableStore read GlobalVariable.
     */
    @Override
    public final Table getTableByName(final String namespace) throws Exception {
        return new VariableStore(tsDatabase, namespace);

    }

    /**
     * Namespaces of LocalVariable, to be used with getTable.
     */
    @Override
    public final int[] listIds() throws Exception {
        return VariableStore.getLocalNamespaces(tsDatabase);
    }

    /**
     * The int is boxed to an Integer, which makes VariableStore read LocalVariable.
     */
    @Override
    public final Table getTable(final int namespace) throws Exception {
        return new VariableStore(tsDatabase, namespace);
    }

    /**
     * Returns the Property blob, or null if no row has this id.
     */
    @Override
    public final byte[] readBytes(final int propertyId) throws Exception {
        return PropertyStore.getProperty(tsDatabase, propertyId);
    }

    /**
     * Closes each helper whose database and helper are both set; the fields keep their references
     * and nothing here reopens the databases.
     */
    @Override
    public final void refresh() {
        if (tsDatabase != null && tsHelper != null) {
            tsHelper.close(); //closes db as well
        }
        if (mdDatabase != null && mdHelper != null) {
            mdHelper.close(); //closes db as well
        }
    }

    /**
     * The CustomIconDao over TS.db, or null if opening TS.db threw.
     */
    @Override
    public final BlobSource getBlobSource() {
        return customIcons;
    }

    /**
     * Returns the DocumentStorage built over the chosen base directory.
     */
    @Override
    public final StoreSession getHeader() {
        return this.documentData;
    }

    /**
     * Returns the WebappStorage built over the same base directory.
     */
    @Override
    public final TokenStore getMeta() {
        return this.webappData;
    }

    /**
     * Returns the SandboxStorage, which is built from the context alone.
     */
    @Override
    public final NameStore getSettings() {
        return this.fileStore;
    }

}
