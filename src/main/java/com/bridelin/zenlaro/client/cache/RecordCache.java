/*
 * Caches typed values read by int id from a subclass's readBytes, and decrypts strings and int
 * arrays with the Cipher given at construction. Every typed getter goes through fetchBytes, which
 * looks in the shared entries table first and calls readBytes only on a miss. After a fetch, an id
 * is served from the table, even an id that has no data, unless a subclass changes entries.
 * Integers, longs and booleans are decoded straight from the cached bytes, with no decryption. The
 * remaining abstract methods leave sections, forms, tables, stores and listings to subclasses.
 */
package com.bridelin.zenlaro.client.cache;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.NameStore;
import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.context.store.TokenStore;
import com.bridelin.serial.Serializer;

import java.util.Hashtable;

public abstract class RecordCache {
    /**
     * Sentinel cached for ids whose readBytes returned null. Hashtable refuses null values, so a
     * marker is needed, and it is recognised by identity, not by content.
     */
    private static final byte[] EMPTY = new byte[0];
    /**
     * Maps an Integer id to the raw bytes exactly as readBytes returned them, or to EMPTY. It is
     * protected, so subclasses share it and may alter it.
     */
    protected final Hashtable entries;
    protected final Cipher source;

    public RecordCache(Cipher source) {
        this.entries = new Hashtable();
        this.source = source;
    }

    public final Integer getInteger(int id) throws ZenlaroException {
        try {
            byte[] bytes = this.fetchBytes(id);
            return bytes == null ? null : new Integer(Serializer.bytesToInt(bytes));
        } catch (Exception e) {
            // Any read or decode failure is rethrown as ZenlaroException carrying the id.
            throw new ZenlaroException((short)10, id, e);
        }
    }

    public final Long getLong(int id) throws ZenlaroException {
        try {
            byte[] bytes = this.fetchBytes(id);
            return bytes == null ? null : new Long(Serializer.bytesToLong(bytes));
        } catch (Exception e) {
            throw new ZenlaroException((short)10, id, e);
        }
    }

    public final Boolean getBoolean(int id) throws ZenlaroException {
        try {
            byte[] bytes = this.fetchBytes(id);
            return bytes == null ? null : new Boolean(Serializer.bytesToBool(bytes));
        } catch (Exception e) {
            throw new ZenlaroException((short)10, id, e);
        }
    }

    public final String getString(int id) throws ZenlaroException {
        try {
            byte[] bytes = this.fetchBytes(id);
            // Unlike the numeric getters, a zero-length array also yields null here. Only
            // non-empty bytes are decrypted before being turned into a String.
            return bytes != null && bytes.length > 0 ? Serializer.bytesToString(this.source.decrypt(bytes)) : null;
        } catch (Exception e) {
            throw new ZenlaroException((short)10, id, e);
        }
    }

    public final int[] getIntArray(int id) throws ZenlaroException {
        try {
            byte[] bytes = this.fetchBytes(id);
            // Int arrays are decrypted before decoding. A zero-length cached array is still passed
            // to decrypt, unlike in getString.
            return bytes == null ? null : Serializer.bytesToIntArray(this.source.decrypt(bytes));
        } catch (Exception e) {
            throw new ZenlaroException((short)10, id, e);
        }
    }

    /**
     * Returns the cached bytes without decrypting them. The method declares no throws, which
     * compiles only because ZenlaroException is unchecked.
     */
    public final byte[] getBytes(int id) {
        try {
            return this.fetchBytes(id);
        } catch (Exception e) {
            throw new ZenlaroException((short)10, id, e);
        }
    }

    /**
     * Looks up the id, falls back to readBytes on a miss and stores the result. A null result is
     * turned into EMPTY, so a missing id is not read again.
     */
    private byte[] fetchBytes(int id) throws Exception {
        Integer key = new Integer(id);
        byte[] bytes = (byte[])this.entries.get(key);
        if (bytes == null) {
            bytes = this.readBytes(id);
            if (bytes == null) {
                // remember that this id has no data
                bytes = EMPTY;
            }

            this.entries.put(key, bytes);
        }

        // This is an identity check: only the sentinel maps back to null. A zero-length array
        // returned by readBytes is a different object, so it is returned as is.
        return bytes == EMPTY ? null : bytes;
    }

    public abstract SectionSource openSection(String name) throws Exception;

    public abstract Form openForm(int id) throws Exception;

    public abstract int[] decodeIntArray(byte[] data) throws Exception;

    public abstract Section[] getSections() throws Exception;

    public abstract TableProvider getTableProvider() throws Exception;

    public abstract Table getTable(int id) throws Exception;

    public abstract Table getTableByName(String name) throws Exception;

    public abstract String[] listKeys() throws Exception;

    public abstract String[] listNames() throws Exception;

    public abstract int[] listIds() throws Exception;

    public abstract StoreSession getHeader();

    public abstract TokenStore getMeta();

    public abstract NameStore getSettings();

    public abstract BlobSource getBlobSource();

    public abstract byte[] readBytes(int id) throws Exception;

    public abstract void refresh();
}
