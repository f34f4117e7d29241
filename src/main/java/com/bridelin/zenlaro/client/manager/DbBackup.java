/*
 * Backs up and restores the data store's transactional or masterdata content as files in the
 * key-value file store, each file with a companion version file. Paths go through resolvePath,
 * which anchors them under the file store's device ID and fills in placeholders, and the version
 * file name is the backup path plus ".ver". backup writes the version string only after a
 * successful export, and restore checks that string before importing. Outcomes are reported to the
 * factory's error handler. restorePending runs the restores queued in the factory's pending fields
 * and clears each field first.
 */
package com.bridelin.zenlaro.client.manager;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.h.path.PathResolver;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

/**
 * Creates and restores transactional and masterdata database backups
 * with version verification.
 */
public final class DbBackup {

    /**
     * Null for a blank path, otherwise the path with ".ver" appended; for example "D1/data.bak"
     * gives "D1/data.bak.ver".
     */
    private static String versionFileName(String backupPath) {
        return !StringUtils2.isBlank(backupPath) ? backupPath + ".ver" : null;
    }

    /**
     * Resolves a backup path against the device ID of the file store and the given placeholders.
     */
    private static String resolvePath(String path, String backupName, KeyValueStore fileStore,
            Hashtable placeholders) throws Exception {
        String normalizedPath;
        String deviceID;

        // Blank input is rejected here, so callers get an Exception before any store is accessed.
        if (StringUtils2.isBlank(path)) {
            throw new Exception("Invalid path: value is null or empty.");
        }

        deviceID = fileStore.getDeviceId();

        normalizedPath = PathResolver.normalizePath(path, deviceID);
        // Normalization also takes the device ID. If its result does not begin with that ID, the
        // ID is prepended, so with ID "D1" a result "/bk/x" becomes "D1/bk/x".
        if (!normalizedPath.startsWith(deviceID)) {
            // prefix with the device ID if missing
            normalizedPath = deviceID + normalizedPath;
        }

        // Placeholder resolution runs last, on the already prefixed path, with the data store's
        // name as the backup name.
        normalizedPath = PathResolver.resolvePath(normalizedPath, backupName, placeholders, deviceID);
        return normalizedPath;
    }

    /** Exports the transactional or masterdata store to a backup file and writes its version file. */
    public static void backup(String path, ManagerFactory factory, boolean isTransactional, boolean isMasterdata) throws Exception {
        KeyValueStore fileStore;
        StorageContext spiFactory;
        EngineConfig globalConfig;
        String backupName;
        AbstractStore dataAccess;
        String backupPath;
        String backupInfoName;

        // All stores and settings come from the factory, and the data store's own name is used in
        // placeholder resolution.
        spiFactory = factory.storage;
        fileStore = spiFactory.keyValueStore();
        dataAccess = factory.dataStore;
        globalConfig = factory.config;

        backupName = dataAccess.name();
        backupPath = resolvePath(path, backupName, fileStore, globalConfig.placeholders());
        backupInfoName = versionFileName(backupPath);

        if (fileStore.hasValue(backupPath)) {
            fileStore.hasSecret(backupPath);
        }

        if (fileStore.hasValue(backupInfoName)) {
            fileStore.hasSecret(backupInfoName);
        }

        // Only one kind is exported per call, and transactional takes precedence when both flags
        // are set. With neither flag set, nothing is exported but the notice below is still
        // reported.
        if (isTransactional) {
            // The store is closed before a transactional export; a failure to close is ignored and
            // the export is still attempted.
            try {
                dataAccess.close();
            } catch (Exception e_TSDB) {
                // ignored
            }

            try {
                dataAccess.exportTransactional(backupPath);

                // The version file is written only after the export returns, so a failed export
                // writes no version entry; TS15 is the form restore accepts for a transactional
                // backup.
                fileStore.putSecret(backupInfoName, "TS15");

            } catch (Exception e) {
                throw e;

            } finally {
                // Reopening is in finally, so the store is opened again whether the export
                // succeeded or threw. An open failure here is swallowed, and the export's
                // exception, if any, still propagates.
                try {
                    dataAccess.open();
                } catch (Exception ignoreOpenException) {
                    // ignored
                }
            }
        } else if (isMasterdata) {
            // Masterdata is exported without closing the store and is then tagged MD15.
            dataAccess.exportMasterdata(backupPath);

            fileStore.putSecret(backupInfoName, "MD15");
        }
        // Success is reported as a ZenlaroException through the error handler, with code 438 for
        // transactional and 440 otherwise.
        ZenlaroException error = new ZenlaroException(isTransactional ? (short) 438 : (short) 440,
                "Backup TS=" + isTransactional + " / MD=" + isMasterdata, null, (byte) 1);
        factory.errorHandler.onError(error);
    }

    /**
     * Resolves the backup path with the caller's placeholders, requires the backup file to exist,
     * checks its version file if one exists, then imports into the data store and writes 1 to long
     * slot 15. When there is no version file, the version checks are skipped.
     */
    private static void restore(String path, ManagerFactory factory, Hashtable placeholders, boolean isTransactional, boolean isMasterdata)
            throws Exception {
        KeyValueStore fileStore;
        AbstractStore dataAccess;
        String backupName;
        String backupPath;
        String backupInfoName;

        dataAccess = factory.dataStore;
        fileStore = factory.storage.keyValueStore();

        backupName = dataAccess.name();
        backupPath = resolvePath(path, backupName, fileStore, placeholders);
        backupInfoName = versionFileName(backupPath);

        if (!fileStore.hasValue(backupPath)) {
            throw new Exception("BackupFile: " + backupPath + " to restore does not exist.");
        }

        if (fileStore.hasValue(backupInfoName)) {
            String backupInfoVersion;
            backupInfoVersion = fileStore.getValue(backupInfoName);

            // Line breaks are stripped first, so a stored "TS15\n" passes. Any exception inside
            // this block, including the mismatch exceptions thrown below, is replaced by the
            // unknown-version message.
            try {
                backupInfoVersion = backupInfoVersion.replace("\n", "");
                backupInfoVersion = backupInfoVersion.replace("\r", "");
                // The value must end in 15 and start with TS for a transactional restore or MD for
                // a masterdata one; "MD15" passes a masterdata restore but fails a transactional
                // one.
                if (!backupInfoVersion.endsWith("15")) {
                    throw new Exception("Cannot restore a backup with db version " + backupInfoVersion
                            + " on a client that requires db version " + dbVersionFor(isTransactional, isMasterdata));
                }
                if (isTransactional && !backupInfoVersion.startsWith("TS")) {
                    throw new Exception("Cannot restore a TS backup from backupFile " + backupPath
                            + ". Mismatch of DBType in infoFile " + backupInfoName);
                }
                if (isMasterdata && !backupInfoVersion.startsWith("MD")) {
                    throw new Exception("Cannot restore a MD backup from backupFile " + backupPath
                            + ". Mismatch of DBType in infoFile " + backupInfoName);
                }
            } catch (final Exception e_ver) {
                throw new Exception("Cannot restore a backup with unknown db version " + backupInfoVersion
                        + " on a client that requires db version " + dbVersionFor(isTransactional, isMasterdata));
            }
        }

        // Order matters: close, reset, import, then reopen. If reset or import throws, the store
        // is reopened before the error is passed on.
        if (isTransactional) {
            try {
                dataAccess.close();
            } catch (Exception e_TSDB) {
                // ignored
            }
            try {
                // Reset runs before import, while the store is closed.
                dataAccess.reset();
                dataAccess.importTransactional(backupPath);
            } catch (Exception e_import) {
                try {
                    dataAccess.open();
                } catch (Exception ignoreOpenException) {
                    // ignored
                }
                throw e_import;
            }

            // After a successful import, the store is reopened outside any try, so an open failure
            // here propagates and slot 15 is not written.
            dataAccess.open();
            dataAccess.writeLong(15, 1L);

        } else if (isMasterdata) {
            // Masterdata is imported with the store left open, unlike the transactional path.
            dataAccess.importMasterdata(backupPath);

            dataAccess.writeLong(15, 1L);
        }
        // A successful restore of either kind is reported through the error handler with code 441.
        ZenlaroException error = new ZenlaroException((short) 441,
                "Restore TS=" + isTransactional + " / MD=" + isMasterdata, null, (byte) 2);
        factory.errorHandler.onError(error);
    }

    /**
     * Restores the transactional database from the backup file named by the property
     * RestoreTSDBFromFile. Errors are reported to the error handler; returns true if restored.
     */
    public static boolean restoreTransactional(ManagerFactory factory, Hashtable placeholders) {
        boolean restored = false;
        // The backup path comes from this session property; a blank or absent value means no
        // restore is attempted and false is returned.
        String resolvedRestoreFile = factory.session.resolve("RestoreTSDBFromFile", null);
        if (!StringUtils2.isBlank(resolvedRestoreFile)) {
            try {
                restore(resolvedRestoreFile, factory, placeholders, true, false);
                restored = true;
            } catch (Exception e) {
                // Any failure, including a missing file or a version mismatch, is reported with
                // code 701 and the cause's message, and false is returned instead of an exception.
                ZenlaroException error = new ZenlaroException((short) 701,
                        "TransactionalDB restore failed (" + e.getMessage() + ")");
                factory.errorHandler.onError(error);
            }
        }
        return restored;
    }

    /**
     * Restores the masterdata database from the backup file named by the property
     * RestoreMDDBFromFile. Errors are reported to the error handler; returns true if restored.
     */
    public static boolean restoreMasterdata(ManagerFactory factory, Hashtable placeholders) {
        boolean restored = false;
        // Same flow as restoreTransactional, but for the masterdata property and store.
        String resolvedRestoreFile = factory.session.resolve("RestoreMDDBFromFile", null);
        if (!StringUtils2.isBlank(resolvedRestoreFile)) {
            try {
                restore(resolvedRestoreFile, factory, placeholders, false, true);
                restored = true;
            } catch (Exception e) {
                ZenlaroException error = new ZenlaroException((short) 701,
                        "MasterdataDB restore failed (" + e.getMessage() + ")");
                factory.errorHandler.onError(error);
            }
        }
        return restored;
    }

    /**
     * Runs the queued transactional restore and then the queued masterdata restore, each on its
     * own, with the configuration's placeholders; returns true if at least one succeeded.
     */
    public static boolean restorePending(ManagerFactory factory) {
        boolean isBackupRestored = false;
        ErrorHandler errorHandler = factory.errorHandler;

        String restoreFile = factory.pendingTransactionalRestore;
        if (restoreFile != null) {
            // The pending field is cleared before the attempt, so a restore that throws is not
            // left queued.
            factory.pendingTransactionalRestore = null;
            try {
                restore(restoreFile, factory, factory.config.placeholders(), true, false);
                isBackupRestored = true;
            } catch (Exception e_ts) {
                ZenlaroException error = new ZenlaroException((short) 701,
                        "TransactionalDB restore failed (" + e_ts.getMessage() + ")", (byte) 2);
                errorHandler.onError(error);
            }
        }
        restoreFile = factory.pendingMasterdataRestore;

        if (restoreFile != null) {
            // Cleared first for the same reason; a failed transactional restore does not prevent
            // this one.
            factory.pendingMasterdataRestore = null;
            try {
                restore(restoreFile, factory, factory.config.placeholders(), false, true);
                isBackupRestored = true;
            } catch (Exception e_md) {
                ZenlaroException error = new ZenlaroException((short) 701,
                        "MasterdataDB restore failed (" + e_md.getMessage() + ")", (byte) 2);
                errorHandler.onError(error);
            }
        }
        return isBackupRestored;
    }


    /**
     * Builds the version string named in error messages: transactional wins when both flags are
     * set, and with neither flag set the result is plain 15.
     */
    private static String dbVersionFor(boolean ts, boolean md) {
        return ts ? "TS15" : md ? "MD15" : "15";
    }

}
