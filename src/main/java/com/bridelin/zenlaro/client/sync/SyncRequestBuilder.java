/*
 * Builds one binary sync request for the server in the constructor and keeps it in payload. The
 * stream opens with a fixed header of protocol version 15, user and install ids, device hash,
 * client and platform strings, language, level and timeout. An optional client-info block follows,
 * then acknowledgement, master data and cache sections, then content chosen by syncType, then
 * request ids and a closing 255 byte. Each section is framed by an opening and a closing marker
 * byte. Writers return exact or estimated sizes, which are subtracted from a 524288 budget;
 * returning 524288 exhausts it. The build records sentCount, lastErrorTime and pendingItems, which
 * finish() later uses to clear what was sent.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.context.store.ObjectStore;
import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.zenlaro.client.storage.store.model.Attachment;
import com.bridelin.zenlaro.client.model.CacheIndex;
import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.zenlaro.client.data.store.model.MasterdataSyncState;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.zenlaro.client.d.d.a.records.StringPair;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SyncRequestBuilder
{
    /**
     * Filled by writeMasterdataSyncStates during the build; finish() updates or deletes each item,
     * then sets this back to null.
     */
    private MasterdataSyncState[]   pendingItems     = null;
    /**
     * Set during the build when the size budget or the 250-item cap stopped the writers before all
     * content was sent.
     */
    boolean                 needsResync      = false;
    /**
     * Shared by every writer that counts items, so the 250 cap in isLimitReached covers groups,
     * attachments, entries and uploads together.
     */
    private int             sentCount        = 0;
    /**
     * Time of the last error record written; 0 means none was sent, and finish() removes the group
     * with this time.
     */
    private long            lastErrorTime    = 0L;
    private final Clock     clock;
    private final AbstractHandler handler;
    private final boolean   debugLogging;
    private final ManagerFactory managerFactory;
    private final EngineConfig userInfo;
    private final StorageContext deviceInfo;
    private final AbstractStore dataSpi;
    private final ItemStore dataMan;
    private final CacheIndex cacheIndex;
    private final boolean   fullSync;
    private final byte      syncType;
    private final int[]     requestIds;
    private final Hashtable receivedAcks;
    private final Vector    deletedAcks;
    private final MoveletManager moveletManager;
    private final DataaccessManager dataAccess;
    private final int       level;
    private final int       timeoutSeconds;
    /**
     * The complete request, built once when the object is created.
     */
    final byte[]            payload;
    
    public SyncRequestBuilder(final Clock clock, final ManagerFactory managerFactory, final MoveletManager moveletManager, final DataaccessManager dataAccess, final byte requestedType, final boolean fullSync, final int[] requestIds, final Vector deletedAcks, final Hashtable receivedAcks, final CacheIndex cacheIndex, final int level, final int timeoutMillis) {
        super();
        this.clock = clock;
        this.handler = clock.config;
        this.debugLogging = (this.handler != null);
        this.managerFactory = managerFactory;
        this.userInfo = this.managerFactory.config;
        this.deviceInfo = this.managerFactory.storage;
        this.dataSpi = this.managerFactory.dataStore;
        // May be null; attachments and master data sections are then skipped, and finish() leaves
        // sync states alone.
        this.dataMan = this.dataSpi.index();
        this.cacheIndex = cacheIndex;
        this.fullSync = fullSync;
        // A full sync always uses type 33 and ignores requestedType.
        this.syncType = (fullSync ? 33 : requestedType);
        this.requestIds = requestIds;
        this.receivedAcks = receivedAcks;
        this.deletedAcks = deletedAcks;
        this.moveletManager = moveletManager;
        this.dataAccess = dataAccess;
        this.level = level;
        // Integer division: 2500 ms becomes 2, and anything under 1000 ms becomes 0.
        this.timeoutSeconds = timeoutMillis / 1000;
        // Must stay last, because buildPayload reads every field assigned above.
        this.payload = this.buildPayload();
    }
    
    /**
     * The header fields are written in a fixed order, then the type-specific sections, then the
     * request ids, then the 255 end marker. Any failure surfaces as a ZenlaroException with code
     * 130.
     */
    private final byte[] buildPayload() {
        try {
            int storageMax = 0;
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8192);
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                if (this.debugLogging) {
                    new StringBuilder("  version: ").append(Integer.toString(15));
                    new StringBuilder("   userID: ").append(Long.toString(this.userInfo.userId));
                    new StringBuilder("   secret: ").append(Long.toString(this.userInfo.secret));
                    new StringBuilder("installID: ").append(Integer.toString(this.userInfo.installId));
                    new StringBuilder(" deviceID: ").append(Integer.toString(this.deviceInfo.getDeviceInfo().getDeviceHash()));
                    new StringBuilder(" syncType: ").append(Integer.toString(this.syncType)).append(this.fullSync ? "(intermediate)" : "");
                    new StringBuilder("     lang: ").append(this.userInfo.language);
                }
                Serializer.writeUnsignedByte(15, dataOutputStream);
                Serializer.writeVarLong(this.userInfo.userId, dataOutputStream);
                Serializer.writeVarLong(this.userInfo.secret, dataOutputStream);
                Serializer.writeVarInt(this.userInfo.installId, dataOutputStream);
                Serializer.writeVarInt(this.deviceInfo.getDeviceInfo().getDeviceHash(), dataOutputStream);
                Serializer.writeVarInt(this.userInfo.clientId, dataOutputStream);
                Serializer.writeByte(this.clock.version, dataOutputStream);
                final Session session = this.managerFactory.session;
                // A simulated clock writes a fixed client string, so the payload does not depend
                // on the session's Version and Build values.
                Serializer.writeString(this.clock.simulated ? "2.5TestNoRandom" : ("2.5.33/" + session.resolve("Version", null) + "/" + session.resolve("Build", null)), dataOutputStream);
                Serializer.writeUnsignedByte(0x0 | (this.syncType | 0x0), dataOutputStream);
                Serializer.writeUnsignedByte(this.deviceInfo.getState().getCode(), dataOutputStream);
                Serializer.writeUnsignedByte((int)this.deviceInfo.getVersionInfo().getMajorVersion(), dataOutputStream);
                final StringBuffer sb = new StringBuffer();
                final String platformName = this.deviceInfo.getDeviceInfo().getOsName();
                final String platformVersion = this.deviceInfo.getDeviceInfo().getOsVersion();
                final String platformBuild = this.deviceInfo.getDeviceInfo().getBuild();
                // Blank parts become "-": for example, name "Android", a blank version and build
                // "X1" give "Android -/X1".
                Serializer.writeString(sb.append(StringUtils2.isBlank(platformName) ? "-" : platformName).append(" ").append(StringUtils2.isBlank(platformVersion) ? "-" : platformVersion).append("/").append(StringUtils2.isBlank(platformBuild) ? "-" : platformBuild).toString(), dataOutputStream);
                final StringBuffer sb2 = new StringBuffer();
                final String vendor = this.deviceInfo.getDeviceInfo().getManufacturer();
                final String model = this.deviceInfo.getDeviceInfo().getModel();
                Serializer.writeString(sb2.append(StringUtils2.isBlank(vendor) ? "-" : vendor).append("/").append(StringUtils2.isBlank(model) ? "-" : model).toString(), dataOutputStream);
                Serializer.writeString(this.userInfo.language, dataOutputStream);
                Serializer.writeVarInt(this.level, dataOutputStream);
                Serializer.writeVarInt(this.timeoutSeconds, dataOutputStream);
                final ListManager listManager = this.managerFactory.listManager;
                // An empty running-id list is written as a null vector rather than an empty one.
                Serializer.writeVector(listManager.runningIds.isEmpty() ? null : listManager.runningIds, dataOutputStream);
                // The client-info block goes only to types 1, 2, 17, 18 and 33 at level 0 or 1.
                // Type 49 and other values skip it.
                switch (this.syncType) {
                    case 17:
                    case 18:
                    case 33:
                    case 1:
                    case 2: {
                        if (this.level <= 1) {
                            try {
                                long time;
                                long totalMemory;
                                long freeMemory;
                                int storageMin;
                                int storageTotal;
                                if (this.clock.simulated) {
                                    // Simulated runs send zeros for every field, and storageMax
                                    // keeps its initial 0.
                                    time = (totalMemory = (freeMemory = 0L));
                                    storageMin = (storageTotal = 0);
                                }
                                else {
                                    time = this.clock.tick();
                                    final Runtime runtime = Runtime.getRuntime();
                                    totalMemory = runtime.totalMemory();
                                    freeMemory = runtime.freeMemory();
                                    // The store is synced before count, capacity and size are
                                    // read, so the figures reflect its current state.
                                    this.dataSpi.sync();
                                    storageTotal = this.dataSpi.count();
                                    storageMin = this.dataSpi.capacity();
                                    storageMax = this.dataSpi.size();
                                }
                                Serializer.writeUnsignedByte(12, dataOutputStream);
                                // Memory values are clamped to fit an int, so 3 GiB total memory
                                // is sent as 2147483647.
                                Serializer.writeVarInt((int)Math.min(totalMemory, 2147483647L), dataOutputStream);
                                Serializer.writeVarInt((int)Math.min(freeMemory, 2147483647L), dataOutputStream);
                                Serializer.writeVarInt(storageTotal, dataOutputStream);
                                Serializer.writeVarInt(storageMin, dataOutputStream);
                                Serializer.writeVarInt(storageMax, dataOutputStream);
                                Serializer.writeVarLong(time, dataOutputStream);
                                Serializer.writeUnsignedByte(13, dataOutputStream);
                                if (this.debugLogging) {
                                    final StringBuffer sb3 = new StringBuffer(512);
                                    sb3.append("cmd=12(SCMD_CLINFO);");
                                    sb3.append(" MTOT=").append(totalMemory).append(';');
                                    sb3.append(" MFRE=").append(freeMemory).append(';');
                                    sb3.append(" STOT=").append(storageTotal).append(';');
                                    sb3.append(" SMIN=").append(storageMin).append(';');
                                    sb3.append(" SMAX=").append(storageMax).append(';');
                                    sb3.append(" TIME=").append(time).append(';');
                                }
                            }
                            catch (Exception ex2) {
                                // Any failure while reading or writing client info is reported as
                                // code 132.
                                throw new ZenlaroException((short)132, dataOutputStream, ex2, (byte)3);
                            }
                        }
                        break;
                    }
                }
                // remaining size budget of the request, reduced by the estimates the writers return
                int remaining = 524288 - this.writeDeletedAcks(dataOutputStream) - this.writeReceivedAcks(dataOutputStream) - this.writeMasterdataSyncStates(dataOutputStream) - this.writeTrailer(dataOutputStream);
                // Each writer below runs only while budget remains. One that stops early returns
                // 524288, which drives remaining to 0 or below and skips every later writer.
                switch (this.syncType) {
                    case 1:
                    case 2:
                    case 17:
                    case 18:
                    case 33: {
                        if (remaining > 0) {
                            remaining -= this.writeGroups(dataOutputStream, remaining);
                        }
                        if (remaining > 0) {
                            remaining -= this.writeAttachments(dataOutputStream, remaining);
                        }
                        // Priorities run 1, then 0, then -1, and entries and uploads alternate
                        // within each priority. Higher-priority uploads therefore go out before
                        // lower-priority entries.
                        for (int i = 1; i >= -1; i--) {
                            if (remaining > 0) {
                                remaining -= this.writeEntries(dataOutputStream, i, remaining);
                            }
                            if (remaining > 0) {
                                remaining -= this.writeUploads(dataOutputStream, i, remaining);
                            }
                        }
                        break;
                    }
                    case 49: {
                        // Type 49 writes its sections without checking the budget; both writers
                        // return 0, so remaining is unchanged. Sync types not listed in either
                        // case write no content here.
                        remaining = remaining - this.writeSortedEntries(dataOutputStream) - this.writeDeletions(dataOutputStream);
                        break;
                    }
                }
                try {
                    // A null or empty id array writes no 42/43 section at all.
                    if (this.requestIds != null && this.requestIds.length > 0) {
                        Serializer.writeUnsignedByte(42, dataOutputStream);
                        Serializer.writeIntArray(this.requestIds, dataOutputStream);
                        Serializer.writeUnsignedByte(43, dataOutputStream);
                    }
                }
                catch (Exception ex3) {
                    throw new ZenlaroException((short)131, dataOutputStream, ex3, (byte)3);
                }
                // Only an exhausted budget marks the request for resync. Hitting the 250-item cap
                // also ends here, because the stopping writer returns 524288.
                if (remaining <= 0) {
                    this.needsResync = true;
                }
                Serializer.writeUnsignedByte(255, dataOutputStream);
            }
            finally {
                // Closing a stream that wraps a ByteArrayOutputStream leaves its buffer intact, so
                // toByteArray below still returns every byte.
                dataOutputStream.close();
            }
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex4) {
            throw new ZenlaroException((short)130, this, ex4, (byte)3);
        }
    }
    
    /**
     * The 6/7 section is written whenever the map is non-null, even if it is empty. The estimate
     * is 16 bytes per entry, and failures are reported as code 133.
     */
    private final int writeReceivedAcks(final DataOutput dataOutput) throws IOException {
        try {
            int estimate = 0;
            if (this.receivedAcks != null) {
                Serializer.writeUnsignedByte(6, dataOutput);
                Serializer.writeLongMap(this.receivedAcks, dataOutput);
                Serializer.writeUnsignedByte(7, dataOutput);
                estimate = 0 + this.receivedAcks.size() * 16;
            }
            return estimate;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)133, this, ex, (byte)3);
        }
    }
    
    /**
     * Unlike received acks, an empty vector writes no 40/41 section. The estimate is 16 bytes per
     * entry, and failures are reported as code 134.
     */
    private final int writeDeletedAcks(final DataOutput dataOutput) {
        try {
            int estimate = 0;
            if (this.deletedAcks != null && this.deletedAcks.size() > 0) {
                Serializer.writeUnsignedByte(40, dataOutput);
                Serializer.writeVector(this.deletedAcks, dataOutput);
                Serializer.writeUnsignedByte(41, dataOutput);
                estimate = 0 + this.deletedAcks.size() * 16;
            }
            return estimate;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)134, this, ex, (byte)3);
        }
    }
    
    /**
     * Each error record is first serialized into a scratch buffer, so its exact byte length can be
     * added to written before it is copied out. The returned count is therefore exact, not
     * estimated.
     */
    private final int writeGroups(final DataOutput dataOutput, final int limit) {
        int written = 0;
        try {
            final ErrorRecord[] records = this.dataSpi.transaction().getRoots();
            final int length = records.length;
            written = 0;
            for (int i = 0; i < length; ++i) {
                final ErrorRecord errorRecord = records[i];
                // A record whose time equals the last one sent is still written past the limit.
                // Records sharing a time stay in the same request, which matters because finish()
                // removes the group by that time.
                if (this.isLimitReached(written, limit) && this.lastErrorTime != errorRecord.time) {
                    return 524288;
                }
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                errorRecord.writeTo(dataOutputStream);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                written = byteArray.length + written;
                dataOutput.write(byteArray);
                // Only the last record's time is kept. finish() passes it to removeGroup.
                this.lastErrorTime = errorRecord.time;
                this.moveletManager.onErrorSent();
                ++this.sentCount;
                dataOutputStream.close();
            }
            return written;
        }
        catch (Exception ex) {
            // On failure, a substitute error record with code 135 describing the exception is
            // written and counted as sent. The bytes written before the failure are still
            // returned.
            try {
                final ErrorRecord errorRecord2 = new ErrorRecord();
                errorRecord2.time = this.clock.tick();
                errorRecord2.errorClass = ex.toString();
                errorRecord2.code = 135;
                errorRecord2.message = ex.getMessage();
                errorRecord2.severity = 3;
                errorRecord2.writeTo(dataOutput);
                this.moveletManager.onErrorSent();
                ++this.sentCount;
            }
            catch (Exception ex2) {
                // reporting the failure is best effort
            }
        }
        return written;
    }
    
    private final int writeMasterdataSyncStates(final DataOutput dataOutput) throws IOException {
        try {
            int estimate = 0;
            if (this.dataMan != null) {
                // Only non-full syncs pass true to getPending. The result is kept so finish() can
                // settle exactly these items.
                this.pendingItems = this.dataMan.getPending(!this.fullSync);
                final int length = this.pendingItems.length;
                // A full sync writes the 66/67 section even with no items, sending a count of 0.
                if (length > 0 || this.fullSync) {
                    Serializer.writeUnsignedByte(66, dataOutput);
                    Serializer.writeVarInt(length, dataOutput);
                    for (int i = 0; i < length; ++i) {
                        this.pendingItems[i].writeTo(dataOutput);
                    }
                    Serializer.writeUnsignedByte(67, dataOutput);
                }
                // The estimate is 50 bytes per pending item, regardless of the item's real size.
                estimate = length * 50;
            }
            return estimate;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)136, this, ex, (byte)3);
        }
    }
    
    /**
     * Reads the queue only when dataMan is present, although the attachments themselves come from
     * dataSpi.
     */
    private final int writeAttachments(final DataOutput dataOutput, final int limit) throws IOException {
        try {
            int written = 0;
            if (this.dataMan != null) {
                final Attachment[] attachments = this.dataSpi.attachmentQueue().getAll();
                for (int i = 0; i < attachments.length; ++i) {
                    // The limit is checked before each attachment, so the last one written can
                    // overrun it. With a limit of 1000 and attachments of 900 and 500 bytes, both
                    // are written (932, then 1464) before the next check returns 524288.
                    if (this.isLimitReached(written, limit)) {
                        return 524288;
                    }
                    final Attachment attachment = attachments[i];
                    Serializer.writeUnsignedByte(84, dataOutput);
                    if (attachment.data == null) {
                        // A missing body aborts the whole request with code 136, after the 84
                        // marker has already been written.
                        throw new IllegalStateException();
                    }
                    Serializer.writeVarLong(attachment.id, dataOutput);
                    Serializer.writeString(attachment.name, dataOutput);
                    Serializer.writeString(attachment.type, dataOutput);
                    Serializer.writeBytes(attachment.data, dataOutput);
                    Serializer.writeUnsignedByte(85, dataOutput);
                    // Each attachment counts as its data length plus 32 bytes for the other
                    // fields.
                    written = attachment.data.length + 32 + written;
                    this.moveletManager.onAttachmentSent();
                    ++this.sentCount;
                }
                return written;
            }
            return written;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)136, this, ex, (byte)3);
        }
    }
    
    /**
     * Writes the cache index entries, which are flagged for a full sync, and counts them as a flat
     * 50 bytes whatever their real size. Failures are reported as code 140.
     */
    private final int writeTrailer(final DataOutput dataOutput) throws IOException {
        try {
            int estimate = 0;
            if (this.cacheIndex != null) {
                this.cacheIndex.writeEntries(dataOutput, this.fullSync);
                estimate = 0 + 50;
            }
            return estimate;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)140, this, ex, (byte)3);
        }
    }
    
    private final int writeEntries(final DataOutput dataOutput, final int priority, final int limit) {
        try {
            int written = 0;
            // Each entry is a StringPair: value selects the object store and is sent as the
            // section name, and key finds the variable in that store.
            final Object[] entries = this.dataSpi.getLocalVariables(priority);
            if (entries != null) {
                for (int i = 0; i < entries.length; ++i) {
                    if (this.isLimitReached(written, limit)) {
                        return 524288;
                    }
                    final StringPair stringPair = (StringPair)entries[i];
                    final ObjectStore store = this.dataSpi.getObjectStore(stringPair.value);
                    final StoredVariable variable = store.find(stringPair.key);
                    // Variables that can no longer be found are skipped. They add neither bytes
                    // nor a sent item.
                    if (variable != null) {
                        Serializer.writeUnsignedByte(46, dataOutput);
                        Serializer.writeString(stringPair.value, dataOutput);
                        // The byte count comes from the variable's own writeTo. Failures in this
                        // method are reported as code 137.
                        written = variable.writeTo(dataOutput) + written;
                        Serializer.writeUnsignedByte(47, dataOutput);
                        this.moveletManager.onVariableSent();
                        ++this.sentCount;
                    }
                }
            }
            return written;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)137, dataOutput, ex, (byte)3);
        }
    }
    
    /**
     * Sends every variable in dataAccess.tables, sorted by QuickSorter, each framed 50/51. It
     * checks neither the budget nor the 250 cap, does not raise sentCount, and returns 0. Failures
     * are reported as code 138.
     */
    private final int writeSortedEntries(final DataOutput dataOutput) {
        try {
            final Hashtable tables = this.dataAccess.tables;
            final int size = tables.size();
            final StoredVariable[] array = new StoredVariable[size];
            final Enumeration elements = tables.elements();
            // The array is sized from the table before enumerating, so it relies on the table not
            // changing during the copy.
            for (int i = 0; i < size; ++i) {
                array[i] = (StoredVariable)elements.nextElement();
            }
            QuickSorter.sort(array);
            for (int j = 0; j < size; ++j) {
                final StoredVariable storedVariable = array[j];
                Serializer.writeUnsignedByte(50, dataOutput);
                storedVariable.writeTo(dataOutput);
                Serializer.writeUnsignedByte(51, dataOutput);
                this.moveletManager.onVariableSent();
            }
            return 0;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)138, this.dataAccess, ex, (byte)3);
        }
    }
    
    /**
     * Writes one 74/75 section per string under each Long key of dataAccess.extras. It has no
     * budget check and does not raise sentCount. Failures are reported as code 141.
     */
    private final int writeDeletions(final DataOutput dataOutput) {
        try {
            final Hashtable extras = this.dataAccess.extras;
            final Enumeration keys = extras.keys();
            while (keys.hasMoreElements()) {
                final Long key = (Long)keys.nextElement();
                final Enumeration elements = ((Vector)extras.get(key)).elements();
                while (elements.hasMoreElements()) {
                    final String s = (String)elements.nextElement();
                    Serializer.writeUnsignedByte(74, dataOutput);
                    Serializer.writeVarLong(key.longValue(), dataOutput);
                    Serializer.writeString(s, dataOutput);
                    Serializer.writeUnsignedByte(75, dataOutput);
                    this.moveletManager.onDeletionSent();
                }
            }
            return 0;
        }
        catch (Exception ex) {
            throw new ZenlaroException((short)141, this.dataAccess, ex, (byte)3);
        }
    }
    
    private final int writeUploads(final DataOutput dataOutput, final int priority, final int limit) throws IOException {
        try {
            int written = 0;
            final Object[] uploads = this.dataSpi.listReplySets(priority);
            if (uploads != null) {
                for (int length = uploads.length, i = 0; i < length; ++i) {
                    if (this.isLimitReached(written, limit)) {
                        return 524288;
                    }
                    // Each reply set is opened through a new DataaccessManager. The finally block
                    // releases it whether or not the write succeeds.
                    final TransferStore transferStore = this.dataSpi.openReply(uploads[i]);
                    final DataaccessManager dataaccessManager = new DataaccessManager(this.managerFactory, transferStore);
                    final ReplySet replySet = dataaccessManager.getUploadSet();
                    try {
                        if (this.debugLogging) {
                            new StringBuilder("cmd=4(SCMD_UPLOAD); MUID=").append(replySet.getMuid()).append("; MCNT=").append(replySet.getSessionId()).append(";");
                        }
                        Serializer.writeUnsignedByte(4, dataOutput);
                        // An upload is framed 4 ... 5: the reply set first, then its resolved pid
                        // sets, each framed 32/33.
                        written = replySet.writeTo(dataOutput) + written;
                        // Invalid pid sets are left out and add nothing to written.
                        for (final PidSet set : dataaccessManager.resolveReplies()) {
                            if (set.isValid()) {
                                Serializer.writeUnsignedByte(32, dataOutput);
                                written += set.writeTo(dataOutput);
                                Serializer.writeUnsignedByte(33, dataOutput);
                            }
                        }
                        Serializer.writeUnsignedByte(5, dataOutput);
                        this.moveletManager.onUploadSent();
                        ++this.sentCount;
                    }
                    catch (Exception ex) {
                        // A failing upload is reported as code 139, with the store, manager and
                        // reply set in the message.
                        throw new ZenlaroException((short)139, transferStore + "/" + dataaccessManager + "/" + replySet, ex, (byte)3);
                    }
                    finally {
                        dataaccessManager.release();
                    }
                }
                return written;
            }
            return written;
        }
        catch (Exception ex2) {
            throw new ZenlaroException((short)139, dataOutput, ex2, (byte)3);
        }
    }
    
    /**
     * Meant to run after the payload has been used. It removes the sent error group, settles each
     * pending master data item, evicts expired cache entries, and removes every deleted-ack id
     * from the info store.
     */
    public final void finish() throws Exception {
        if (this.lastErrorTime > 0L) {
            this.dataSpi.transaction().removeGroup(this.lastErrorTime);
        }
        if (this.dataMan != null && this.pendingItems != null) {
            for (int length = this.pendingItems.length, i = 0; i < length; ++i) {
                final MasterdataSyncState item = this.pendingItems[i];
                // A non-zero new timestamp is stored as both timestamps with the flag false.
                // Otherwise the pool's ack is deleted by pool id and group.
                if (item.getNewTimestamp() != 0L) {
                    this.dataMan.updateSyncState(new MasterdataSyncState(item, item.getNewTimestamp(), item.getNewTimestamp(), false));
                }
                else {
                    this.dataMan.deleteAck(item.getPoolId(), item.getPoolGroup());
                }
            }
            // Clearing the array stops a second call from settling the same items again.
            this.pendingItems = null;
        }
        if (this.cacheIndex != null) {
            this.cacheIndex.evictExpired();
        }
        for (int size = this.deletedAcks.size(), j = 0; j < size; ++j) {
            // Each element of deletedAcks is read as an Integer id.
            this.dataSpi.info().remove(((Integer)this.deletedAcks.get(j)).intValue());
        }
    }
    
    // a request holds at most 250 items, or stops once the size budget is used up
    private boolean isLimitReached(final int written, final int limit) {
        // The cap is an equality test on the shared sentCount. The size test is strict, so written
        // equal to limit still allows one more item.
        return this.sentCount == 250 || written > limit;
    }
    
    @Override
    public final String toString() {
        // Prints the construction inputs and needsResync. The datMan label shows dataAccess, not
        // dataMan.
        return new StringBuffer().append("[datSPI=").append(this.dataSpi).append(",datMan=").append(this.dataAccess).append(",syncType=").append(this.syncType).append(",isFullSync=").append(this.fullSync).append(",req=").append(java.util.Arrays.toString(this.requestIds)).append(",delAck=").append(StringUtils2.vectorToString(this.deletedAcks)).append(",rcvAck=").append(String.valueOf(this.receivedAcks)).append(",needsResync=").append(this.needsResync).append("]").toString();
    }
}
