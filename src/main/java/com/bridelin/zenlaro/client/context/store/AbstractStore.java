/*
 * Every typed read goes through loadBytes, which checks the Integer-keyed cache before calling
 * loadRaw and remembers misses with a sentinel, so a missing key reaches loadRaw once until the
 * cache is cleared. Every typed write goes through storeBytes, which updates the cache and then
 * calls setPropertyValue. commit calls end and then empties the cache, while reset only empties
 * it. Failures are wrapped in ZenlaroException carrying code 10 or 11 and the key. The many
 * abstract members are hooks for records, replies, namespaces and import or export that subclasses
 * implement.
 */
package com.bridelin.zenlaro.client.context.store;

import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.storage.store.AttachmentQueue;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply raw I/O through loadRaw and setPropertyValue. This class adds typed reads and writes
 * and a per-key read cache. Strings, int arrays, tables and vectors pass through the cipher, while
 * ints, longs, booleans and writeBytes data are stored as given.
 */
public abstract class AbstractStore {

    // marks keys known to have no stored value
    private static final byte[] EMPTY = new byte[0];

    /**
     * Maps Integer keys to the last bytes read or written, with the EMPTY sentinel meaning the key
     * has no stored value; it is protected, so subclasses can reach it, and only commit and reset
     * clear it.
     */
    protected final Hashtable cache = new Hashtable();
    /**
     * Called without a null check by the string, int-array, table and vector methods, so it must
     * not be null when those run.
     */
    protected final Cipher cipher;
    /**
     * Created once per store and handed out by attachmentQueue, so every caller shares this one
     * queue.
     */
    private final AttachmentQueue attachments = new AttachmentQueue();

    public AbstractStore(final Cipher cipher) {
        this.cipher = cipher;
    }

    public abstract int capacity() throws Exception;

    public abstract int count() throws Exception;

    public abstract int size() throws Exception;

    public abstract void clearAll();

    public abstract void compact() throws Exception;

    public abstract void rollback() throws Exception;

	public abstract int countReplies() throws Exception;

    public abstract FlagStore info();

    public abstract String name() throws Exception;

    public abstract void open() throws Exception;

    public abstract void close() throws Exception;

    public abstract void sync() throws Exception;

    public abstract void ready() throws Exception;

    public abstract void flush() throws Exception;

    public abstract ChunkStore meta() ;

    public abstract RecordStore getRecord(int value) throws Exception;

    public abstract int countBlobs() throws Exception;

    public abstract void removeMovelet(int value) throws Exception;
    
    public abstract RecordStore addMovelet(Movelet value) throws Exception;

    public abstract void removeReplies(int value, int value_) throws Exception;
    
    /**
     * Returns def when nothing is stored. A stored value must be exactly 4 bytes, and any failure,
     * including loadRaw errors, is rethrown as ZenlaroException code 10.
     */
    public final int readIntOr(final int key, final int def) throws ZenlaroException {
        try {
            int result = def;
            final byte[] value = this.loadBytes(key);

            if (value != null) {
                // A value written by writeLong under the same key has 8 bytes and fails this check
                // instead of being truncated.
                if (value.length != 4)
                    throw new IllegalStateException("Invalid length for int value: " + value.length);

                result = Serializer.bytesToInt(value);
            }

            return result;
        } catch (final Exception e) {
            // The catch covers the whole body, so the length-check IllegalStateException is
            // wrapped too and callers see only ZenlaroException.
            throw new ZenlaroException((short) 10, key, e);
        }
    }

    public abstract int[] listMoveletIds(byte[] value) throws Exception;

    public abstract byte[] loadRaw(int key) throws Exception;

    /**
     * Returns null rather than a default when nothing is stored, and unlike the int and long
     * readers it checks no length before bytesToBool.
     */
    public final Boolean readBoolean(final int key) throws ZenlaroException {
        try {
            Boolean result = null;
            final byte[] value = this.loadBytes(key);

            if (value != null)
                result = new Boolean(Serializer.bytesToBool(value));

            return result;
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, key, e);
        }
    }

    /**
     * Write failures throw ZenlaroException code 11, and the value is not encrypted.
     */
    public final void writeLong(final int key, final long value) throws ZenlaroException {
        try {
            this.storeBytes(key, Serializer.longToBytes(value));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 11, key, e);
        }
    }

    /**
     * Produces the 4-byte form that readIntOr expects, and the cached entry is replaced before
     * setPropertyValue runs.
     */
    public final void writeInt(final int key, final int value) throws ZenlaroException {
        try {
            this.storeBytes(key, Serializer.intToBytes(value));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 11, key, e);
        }
    }

    public final void writeBoolean(final int key, final boolean value) throws ZenlaroException {
        try {
            this.storeBytes(key, Serializer.boolToBytes(value));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 11, key, e);
        }
    }

    /**
     * Boxed form of readLongOr: null when nothing is stored, and the stored value must be exactly
     * 8 bytes.
     */
    public final Long readLong(final int key) throws ZenlaroException {
        try {
            Long result = null;
            final byte[] value = this.loadBytes(key);

            if (value != null) {
                if (value.length != 8)
                    throw new IllegalStateException("Invalid length for long value: " + value.length);

                result = new Long(Serializer.bytesToLong(value));
            }

            return result;
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, key, e);
        }
    }

    /**
     * Example: with nothing stored and def 30000 the result is 30000, and later calls for this key
     * return def again without calling loadRaw until the cache is cleared.
     */
    public final long readLongOr(final int key, final long def) throws ZenlaroException {
        try {
            long result = def;
            final byte[] value = this.loadBytes(key);

            if (value != null) {
                if (value.length != 8)
                    throw new IllegalStateException("Invalid length for long value: " + value.length);

                result = Serializer.bytesToLong(value);
            }

            return result;
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, key, e);
        }
    }
    
    public final boolean readBooleanOr(final int key, final boolean def) throws ZenlaroException {
        try {
            boolean result = def;
            final byte[] value = this.loadBytes(key);

            if (value != null)
                result = Serializer.bytesToBool(value);

            return result;
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, key, e);
        }
    }

    /**
     * A zero-length stored value counts as missing and yields null; this length test runs on the
     * stored bytes, before decryption.
     */
    public final String readString(final int key) throws ZenlaroException {
        try {
            final byte[] value = this.loadBytes(key);

            return value != null && value.length > 0 ? Serializer.bytesToString(this.cipher.decrypt(value)) : null;
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, key, e);
        }
    }

    public final void writeString(final int key, final String value) throws ZenlaroException {
        try {
            // Encodes first and then encrypts, the reverse of readString, which decrypts before
            // decoding.
            this.storeBytes(key, this.cipher.encrypt(Serializer.stringToBytes(value)));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, key, e);
        }
    }

    // the int array is stored under key 11
    public final int[] readIntArray() throws ZenlaroException {
        try {
            final byte[] value = this.loadBytes(11);

            // Decrypts and then decodes with no length check, so any size validation rests on
            // bytesToIntArray.
            return value == null ? null : Serializer.bytesToIntArray(this.cipher.decrypt(value));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, 11L, e);
        }
    }

    public abstract EntryStore openNamespace(String confsId) throws Exception;

    public abstract EntryStore getNamedStore(String id) throws Exception;

    public abstract void deleteNamedStore(String id) throws Exception;

    public abstract EntryStore getLocalStore(int value) throws Exception; 

    public abstract EntryStore openLocalEntryStore(int value) throws Exception;

    public abstract TokenStore items();

    /**
     * Returns the same instance on every call; it is separate from the byte cache, so commit and
     * reset leave it untouched.
     */
    public final AttachmentQueue attachmentQueue() {
        return this.attachments;
    }

    public abstract NameStore links();

    public abstract void removeReplySets(int value) throws Exception;
    
    public abstract TransferStore[] tree() throws Exception;

    public abstract void deleteLocalStore(int value) throws Exception;

    public abstract void exportTransactional(String value) throws Exception;

    public abstract KeyStore entries();

    public abstract StoreSession groups();

    public abstract GroupStore transaction() throws Exception;

    // the table is stored under key 14
    public final Hashtable readTable() throws ZenlaroException {
        try {
            final byte[] value = this.loadBytes(14);

            // With nothing stored, a new empty Hashtable is returned instead of null, so callers
            // can add entries and pass it straight to writeTable.
            return value == null ? new Hashtable() : Serializer.bytesToLongMap(this.cipher.decrypt(value));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, 14L, e);
        }
    }

    public abstract ItemStore index();
    
    public abstract void setPropertyValue(int key, byte[] value) throws Exception;
    
    /**
     * No throws clause is needed, so ZenlaroException is unchecked. Bytes are returned as stored,
     * with no decryption.
     */
    public final byte[] readBytes(final int key) {
        try {
            // The returned array is the cached instance, so changing it changes what later reads
            // of this key return until the cache is cleared.
            return this.loadBytes(key);
        } catch (final Exception e) {
            throw new ZenlaroException((short) 10, key, e);
        }
    }
    
    public abstract void begin() throws Exception;

    public abstract void end() throws Exception;

    public abstract String[] keys() throws Exception;

    public abstract void importTransactional(String path) throws Exception;

    public abstract void exportMasterdata(String label) throws Exception;

    public abstract TransferStore readIntCount(int value) throws Exception;
    
    public abstract TransferStore saveReply(ReplySet set) throws Exception;

    public abstract TransferStore openReply(Object id) throws Exception;

    public abstract TransferStore readInt(int key, int longValue) throws Exception;
    
    public abstract Hashtable getEntryTable() throws Exception;

    public abstract Object[] pending() throws Exception;

    public abstract Object[] getReplySets(int value) throws Exception;

    public abstract Object[] getLocalVariables(int value) throws Exception;

    public abstract Object[] listReplySets(int value) throws Exception;

    public abstract void importMasterdata(String confsId) throws Exception;
    
    /**
     * Counterpart of readTable under key 14; the whole map is serialized and rewritten on every
     * call.
     */
    public final void writeTable(final Hashtable map) throws ZenlaroException {
        try {
            this.storeBytes(14, this.cipher.encrypt(Serializer.longMapToBytes(map)));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 11, 14L, e);
        }
    }
    
    public final void writeVector(final Vector vector) throws ZenlaroException {
        try {
            this.storeBytes(11, this.cipher.encrypt(Serializer.vectorToBytes(vector)));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 11, 11L, e);
        }
    }

    /**
     * Since readIntArray takes no key and reads only key 11, it can read values written here only
     * when key is 11.
     */
    public final void writeIntArray(final int key, final int[] value) throws ZenlaroException {
        try {
            this.storeBytes(key, this.cipher.encrypt(Serializer.intArrayToBytes(value)));
        } catch (final Exception e) {
            throw new ZenlaroException((short) 11, key, e);
        }
    }
    
    /**
     * Bytes go to storage and the cache as given, so readBytes returns them unchanged; a null
     * value is cached as absent.
     */
    public final void writeBytes(final int key, final byte[] value) {
        try {
            this.storeBytes(key, value);
        } catch (final Exception e) {
            throw new ZenlaroException((short) 11, key, e);
        }
    }

    public abstract ObjectStore getObjectStore(String label) throws Exception;

    public abstract ObjectStore openObjectStore(String label) throws Exception;

    /**
     * Example: the first read of key 7 with nothing stored calls loadRaw(7), caches EMPTY and
     * returns null, and a second read finds EMPTY and returns null without calling loadRaw.
     */
    private byte[] loadBytes(final int key) throws Exception {
        final Integer k = new Integer(key);
        byte[] cached = (byte[]) this.cache.get(k);

        if (cached == null) {
            cached = this.loadRaw(key);

            // Hashtable does not accept null values, so the EMPTY sentinel stands for absence.
            if (cached == null)
                cached = EMPTY;

            this.cache.put(k, cached);
        }

        // The identity test matters: a zero-length array from loadRaw is a different object and is
        // returned as is, not turned into null.
        return cached == EMPTY ? null : cached;
    }

    /**
     * The cache is updated before setPropertyValue. If setPropertyValue throws, later reads still return the new
     * value until commit or reset clears the cache.
     */
    private void storeBytes(final int key, final byte[] value) throws Exception {
        final Integer k = new Integer(key);
        // A null value caches the sentinel so reads return null, and setPropertyValue still receives null.
        this.cache.put(k, value == null ? EMPTY : value);
        this.setPropertyValue(key, value);
    }

    /**
     * end runs first, and if it throws, the cache is not cleared and keeps the written values.
     */
    public final void commit() throws Exception {
        this.end();
        this.cache.clear();
    }

    /**
     * Only drops cached bytes and calls no subclass hook, so writes already passed to
     * setPropertyValue stay written, and the next reads go back to loadRaw.
     */
    public final void reset() throws Exception {
        this.cache.clear();
    }
}
