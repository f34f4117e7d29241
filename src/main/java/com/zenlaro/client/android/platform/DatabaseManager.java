package com.zenlaro.client.android.platform;

import android.content.Context;

import com.bridelin.zenlaro.client.cache.RecordCache;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.session.SessionManager;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.reply.SqliteStorage;
import com.zenlaro.client.android.storage.SqlDataStore;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client's data stores on disk, one per data version, as MigrationManager reads them: a
 * session id is a version suffix ("_V15", "" before version 12), whose databases are
 * "data" + suffix + "TS.db" and "MD.db" in the files directory. Version 15 is read through
 * SqlDataStore, older ones through SqliteStorage.
 */
public final class DatabaseManager implements SessionManager {
    private static final Pattern VERSIONED = Pattern.compile("data_V(\\d+)TS\\.db");

    private final Context context;
    private final Clock clock;
    private final Cipher cipher;

    public DatabaseManager(final Context context, final Clock clock, final Cipher cipher) {
        this.context = context;
        this.clock = clock;
        this.cipher = cipher;
    }

    private File file(final String id, final String kind) {
        return new File(context.getFilesDir(), "data" + id + kind);
    }

    /**
     * The data version on disk: 15 when its store exists or there is none at all, else the
     * highest other version found, else -1 for an unversioned store.
     */
    @Override
    public int getSessionCount() {
        if (hasSession("_V15"))
            return 15;
        int version = -1;
        final String[] names = context.getFilesDir().list();
        for (int i = 0; names != null && i < names.length; i++) {
            final Matcher m = VERSIONED.matcher(names[i]);
            if (m.matches())
                version = Math.max(version, Integer.parseInt(m.group(1)));
        }
        if (version >= 0)
            return version;
        return hasSession("") ? -1 : 15;
    }

    /** Notes a migration from one store to another until clearSessions. */
    @Override
    public void storeAttribute(final String name, final String value) {
        context.getSharedPreferences(DatabaseManager.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().putString(name, value).commit();
    }

    @Override
    public boolean hasSession(final String id) {
        return file(id, "TS.db").exists();
    }

    @Override
    public AbstractStore getSession(final String id) {
        final ClientProxy proxy = ClientProxy.getInstance();
        return new SqlDataStore(context, "data" + id, clock, cipher, proxy.clientState, proxy.host, (FlagStore) proxy.host);
    }

    @Override
    public void clearSessions() throws Exception {
        context.getSharedPreferences(DatabaseManager.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    @Override
    public RecordCache getCredentials(final String id) {
        return new SqliteStorage(context, "data" + id, clock, cipher);
    }

    @Override
    public void removeSession(final String id) {
        final String[] kinds = {"TS.db", "TS.db-journal", "MD.db", "MD.db-journal"};
        for (int i = 0; i < kinds.length; i++)
            file(id, kinds[i]).delete();
    }
}
