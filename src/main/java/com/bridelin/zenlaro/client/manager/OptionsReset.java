/*
 * Reset routines run against a ManagerFactory: each shows a message through it, clears its pending
 * flags and resets the matching state. The masterdata, documents and soft resets OR bits 2, 4 and
 * 1 into long slot 15 of the storage context's store, and the hard reset writes 7. Soft and hard
 * resets share a sequence: pause the controller, clear the data store's flag store, free the
 * occupied device slots, reload settings, clear the list manager and mark it for refresh, and
 * advance the sequence last. A hard reset also drops the keys, logs out, can restore databases and
 * log in again, and resets customization and custom options.
 */
package com.bridelin.zenlaro.client.manager;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.values.TypedValues;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.customization.ColorScheme;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.customization.ResourceStrings;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.data.access.SlotTable;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.context.config.TypedListener;
import com.bridelin.zenlaro.client.config.TransportConfig;
import com.bridelin.util.NumberUtils;
import com.bridelin.util.StringUtils2;

/**
 * Performs reset operations on data access, documents, masterdata and flags.
 */
public final class OptionsReset {

    // -------------- reset data access --------------

    /** Resets the masterdata and sets the masterdata reset flag. */
    public static void resetMasterdata(ManagerFactory fact) throws Exception {
        // The pending flag is cleared before the work, so it stays false even if a later step
        // throws.
        fact.masterdataResetPending = false;
        fact.showMessage(fact.codec.decrypt("options-reset-masterdata"));
        fact.dataStore.index().reset();
        // ORs in bit 2 and keeps the other bits, so a stored 1 becomes 3; a missing value counts
        // as 0.
        fact.storage.store().writeLong(15, 2L | fact.storage.store().readLongOr(15, 0L));

    }

    /** Clears the documents and sets the documents reset flag. */
    public static void resetDocuments(ManagerFactory fact) throws Exception {
        fact.documentsResetPending = false;
        fact.showMessage(fact.codec.decrypt("options-reset-documents"));

        // Clears the store's groups and then drops the sync manager's identity, which soft and
        // hard resets also do.
        fact.dataStore.groups().clear();

        fact.syncManager.identity = null;

        // ORs in bit 4, so a stored 3 becomes 7.
        fact.storage.store().writeLong(15, 4L | fact.storage.store().readLongOr(15, 0L));

    }

    // -------------- reset flags --------------

    /** Performs a soft reset; optionally closes and reopens the given data access. */
    public static void resetSoft(ManagerFactory fact, DataaccessManager dataAccess, boolean deleteDb) throws Exception {
        fact.showMessage(fact.codec.decrypt("options-reset-soft"));
        // The controller is paused before any state is cleared; resetDataAccess with false clears
        // the flag store without resetting its flags.
        fact.controller.pause();
        resetDataAccess(fact, false);
        resetDeviceFlags(fact);
        fact.softResetPending = false;
        fact.dataStore.begin();
        fact.syncManager.identity = null;
        // The given manager's counter store is closed and reopened only when deleteDb is set.
        if (deleteDb) {
            clearDatabases(dataAccess);
        }
        EngineConfig config = fact.config;
        // ORs in bit 1 and keeps the other bits.
        fact.storage.store().writeLong(15, 1L | fact.storage.store().readLongOr(15, 0L));

        // Settings are reloaded and placeholders fetched before the list manager is cleared, and
        // the sequence advances last.
        config.loadSettings();
        config.placeholders();
        fact.listManager.clearAll();
        fact.listManager.setPendingRefresh(true);
        config.advanceSequence();
    }

    // -------------- reset database --------------

    /**
     * Performs a hard reset: clears flags and keys, restores databases from configured backups
     * unless restoreOnly is set, resets the customization and the custom options, and generates
     * a new sequence. Returns true if a database was restored.
     */
    public static boolean resetHard(ManagerFactory fact, DataaccessManager dataAccess, boolean restoreOnly) throws Exception {
        fact.showMessage(fact.codec.decrypt("options-reset-hard"));
        fact.controller.pause();
        // Passing true also resets the flag store's flags.
        resetDataAccess(fact, true);
        resetDeviceFlags(fact);

        // All four pending reset flags are cleared, whichever reset was requested.
        fact.hardResetPending = false;
        fact.documentsResetPending = false;
        fact.masterdataResetPending = false;
        fact.softResetPending = false;
        // Replaces the key array with three nulls in memory only; store slots 16 to 18 are not
        // written here.
        fact.keys = new byte[3][];

        try {
            // A failure to reset the flags here is ignored, unlike in resetDataAccess above.
            fact.dataStore.info().resetFlags();
        } catch (Exception e) {
            // ignored
        }
        fact.dataStore.commit();
        fact.session.logout();

        boolean login = false;
        // With restoreOnly, no backups are restored from properties and the method returns false;
        // the counter store is closed and reopened below instead.
        if (!restoreOnly) {
            login = resetCredentials(fact);
        }

        CustomizationApplier customMgr = fact.customization;
        try {
            // A failure clearing the splash image or the push icon aborts the hard reset with code
            // 410 or 411, after the keys, flags and login have already been reset.
            customMgr.store.setSplashImage(null);
        } catch (Exception e_store) {
            ZenlaroException error = new ZenlaroException((short) 410,
                    "Setting splash image failed - " + e_store.getMessage(), e_store);
            throw error;
        }
        try {
            customMgr.store.setPushIcon(null);
        } catch (Exception e_store) {
            ZenlaroException error = new ZenlaroException((short) 411,
                    "Setting push icon failed - " + e_store.getMessage(), e_store);
            throw error;
        }
        customMgr.iconCache.clear();

        ColorScheme colors = customMgr.options;
        colors.loadColors(null);
        colors.loadGradients(null);

        customMgr.optionsHandler = new ResourceStrings(customMgr, true);

        resetCustomOptions(fact);
        fact.syncManager.identity = null;

        fact.softResetPending = false;
        if (restoreOnly) {
            clearDatabases(dataAccess);
        }
        EngineConfig config = fact.config;
        // Writes 7 outright, which is 1 | 2 | 4, the bits that the soft, masterdata and documents
        // resets OR in.
        fact.storage.store().writeLong(15, 7L);

        config.loadSettings();
        config.placeholders();
        fact.listManager.clearAll();
        fact.listManager.setPendingRefresh(true);
        // Applies the config's current user ID and secret again, which resetCredentials may have
        // changed.
        config.setIdentity(config.userId, config.secret);
        config.advanceSequence();
        return login;
    }
    
    /**
     * For every index the listener reports, the target value is the session property of the same
     * name, converted to the option's type, or the listener's default when the property is absent.
     * The config is updated only when TypedValues.compareValues returns true for the cached and
     * target values. A failing update is reported with code 501 and the loop goes on; a null
     * listener leaves all options unchanged.
     */
    private static void resetCustomOptions(ManagerFactory fact) {
        EngineConfig config = fact.config;
        Session propProxy = fact.session;
        TypedListener listener = fact.storage.getListener();
            if (listener != null) {
                int[] propIds = listener.allIndexes();
                int propCount = propIds.length;
                for (int i = 0; i < propCount; i++) {
                    Object newValue;
                    int propID = propIds[i];
                    int type = listener.typeAt(propID);
                    String strValue = null;
                    String propName = listener.nameAt(propID);
                    strValue = propProxy.resolve(propName, null);
                    if (strValue != null) {
                        newValue = TypedValues.convertValue(type, strValue);
                    }
                    else {
                        newValue = listener.valueAt(propID);
                    }
                    Object currentValue = config.getCachedValue(propID);
                    if (TypedValues.compareValues(type, currentValue, newValue)) {
                        try {
                            config.setValue(propID, newValue);
                        } 
                        catch (Exception e) {
                            ZenlaroException error = new ZenlaroException((short) 501, "Failed to reset custom option " + propName, (byte) 2);
                            fact.errorHandler.onError(error);
                        }
                    }
                }
            }
    }


    /**
     * Restores databases from the configured backup files and, if only the masterdata was
     * restored, applies the credentials from the properties.
     */
    private static boolean resetCredentials(ManagerFactory fact) throws Exception {
        boolean isCredentialResetSuccess = false;

        EngineConfig config = fact.config;
        // Both restores always run and each reports its own failure, so the masterdata restore
        // runs even if the transactional one failed.
        boolean tsRestored = DbBackup.restoreTransactional(fact, config.placeholders());
        boolean mdRestored = DbBackup.restoreMasterdata(fact, config.placeholders());
        
        // With neither database restored, no login happens and false is returned.
        if (tsRestored || mdRestored) {
            // Credentials come from properties only when the masterdata alone was restored; UserID
            // "42" with Secret "7" sets identity 42 and 7.
            if (!tsRestored) {
                String userIDValue = fact.session.resolve("UserID", null);
                // Long.MIN_VALUE marks an absent or unparseable value, and the identity is set
                // only if both the user ID and the secret were found.
                long userID = StringUtils2.parseLongOrDefault(userIDValue, Long.MIN_VALUE);
                String secretValue = fact.session.resolve("Secret", null);
                String secretAlphaNumContainer = fact.session.resolve("SecretAlphanumerical", null);
                long secret = Long.MIN_VALUE;
                if (!StringUtils2.isBlank(secretValue)) {
                    try {
                        secret = Long.parseLong(secretValue);
                    } catch (NumberFormatException parseIgnore) {
                        // secret stays unset
                    }
                }
                // A nonblank alphanumeric secret overrides the numeric one.
                if (!StringUtils2.isBlank(secretAlphaNumContainer)) {
                    secret = NumberUtils.decodeBase34(secretAlphaNumContainer);
                }
                if (userID != Long.MIN_VALUE && secret != Long.MIN_VALUE) {
                    config.setIdentity(userID, secret);
                }
            }
            // Login and identity reapplication follow any successful restore.
            fact.session.login();
            config.setIdentity(config.userId, config.secret);
            isCredentialResetSuccess = true;
        }
        return isCredentialResetSuccess;
    }

    /** Clears the occupied slots through the transport layer. */
    private static void resetDeviceFlags(ManagerFactory fact) {
        // Slots 0 to 3 are checked, and each occupied one gets a transport command before it is
        // removed from the table.
        TransportConfig conn = fact.storage.getTransportConfig();
        conn.getVersion();
        SlotTable slotMgr = fact.slots;
        for (short i = 0; i < 4; i++) {
            if (slotMgr.contains(i)) {
                conn.sendCommand(i);
                slotMgr.remove(i);
            }
        }
    }

    /** Closes and reopens the store of the given data access manager. */
    private static void clearDatabases(DataaccessManager dataAccess) {
        // Close and open have separate try blocks, so the store is reopened even if closing fails;
        // both failures are swallowed.
        try {
            dataAccess.counterStore.close();
        } catch (Exception e) {
            // ignored
        }
        try {
            dataAccess.counterStore.open();
        } catch (Exception e) {
            // ignored
        }
    }

    /** Clears the data access flag store and optionally resets its flags. */
    private static void resetDataAccess(ManagerFactory fact, boolean resetLoginFlag) throws Exception {
        FlagStore flags = fact.dataStore.info();
        // The flag store is always cleared; its flags are reset only for a hard reset.
        flags.clear();
        if (resetLoginFlag) {
            flags.resetFlags();
        }
    }

}
