/*
 * Runs one synchronization run at a time on a background thread and exposes its progress,
 * counters, messages and status text to callers. start2 stores the request parameters, chooses
 * between a full and an incremental resync from stored state, and starts the worker, whose run
 * method loops over attempts. Each attempt checks the QoS monitor, builds the upload payload with
 * SyncRequestBuilder, opens a stream to the current server URL, validates the download header and
 * hands the body to DownloadBodyReader. Received entries and deletions are kept in pendingMap and
 * pendingItems, written to the data store after each attempt and read back by the constructor.
 * While the worker runs, the overridden callbacks update the public counters, messages and status,
 * and getStatusText turns the status into a text lookup; after the loop, syncListItems prunes
 * stored data and updates list state.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.syncqos.DownloadRateMonitor;
import com.bridelin.zenlaro.client.syncqos.SyncQosMonitor;
import com.bridelin.zenlaro.client.syncqos.UploadRateMonitor;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.model.CacheIndex;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.NamedVersion;
import com.bridelin.zenlaro.client.stream.ReadProgressListener;
import com.bridelin.zenlaro.client.stream.StreamOpener;
import com.bridelin.zenlaro.client.info.VersionInfo;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.core.marker.Marker2;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SyncManager implements MoveletManager, ReadProgressListener, Runnable
{
    /**
     * Factory that supplies every collaborator in the constructor; run also reads its storage
     * directly to get version info.
     */
    private final ManagerFactory context;
    private final EngineConfig syncState;
    private final ValueCodec texts;
    private final Session properties;
    private final ErrorHandler errorLog;
    private final StorageContext httpFactory;
    private final AbstractStore dataStore;
    private final Clock config;
    private final AbstractHandler errorHandler;
    private final boolean hasErrorHandler;
    private final ListManager listCache;
    private final Marker2 transferSettings;
    /**
     * Ids passed to start2; after a successful run whose sync type is not 1 or 17, syncListItems
     * removes them from the list manager's loading set.
     */
    private int[] requestedIds;
    /**
     * Type 49 gets longer default timeouts, skips the account and identity checks before the loop
     * and resets the listener's parameter state; types 1 and 17 record the last sync time in
     * syncListItems.
     */
    private byte syncType;
    /**
     * When true, the request is built from the data store's whole entry table rather than
     * pendingMap, and finishSession writes the account record and identity after the body is
     * processed.
     */
    private boolean fullResync;
    /**
     * Loaded lazily from the session store by updateIdentity and written back with updateHeader
     * after each attempt and at the end of syncListItems.
     */
    public CacheIndex identity = null;
    final StreamOpener httpClient;
    /**
     * 0 means not cancelled. Every cancel call increments it. Above 1, setStatus stops logging
     * exceptions and run's outer catch reports nothing.
     */
    private int cancelLevel = 0;
    public boolean showProgress = true;
    /**
     * OptionKind entries whose labels are unique, because addMessage drops any entry whose label
     * is already present.
     */
    public final Vector messages = new Vector();
    private String statusText;
    private String waitText;
    public String countdownText;
    /**
     * Split on spaces from the SyncURL property; urlIndex selects the URL for the next request and
     * moves forward after a network or HTTP failure.
     */
    private final String[] serverUrls;
    private int urlIndex;
    private final StoreSession sessionStore;
    /**
     * Set by cancel, then logged and cleared in the per-attempt finally block of run.
     */
    private ZenlaroException pendingError = null;
    /**
     * Last event code passed to onBytesRead, or -1 after reset; run reads it to classify a failed
     * openStream.
     */
    private int lastNetworkEvent = -1;
    private final SyncQosMonitor progress;
    private long startTime = 0;
    /**
     * Volatile because start2, isIdle and reset read it from other threads while run clears it at
     * the end of the worker.
     */
    private volatile Thread worker;
    private DataaccessManager progressListener;
    /**
     * Both values are in seconds; a value of zero or less selects the default connect or read
     * timeout in run.
     */
    private int syncInterval;
    private int maxInterval;
    /**
     * Deletions and received entries not yet confirmed; an incremental attempt sends pendingMap,
     * and both are replaced or merged from the reader after each attempt.
     */
    private Vector pendingItems;
    private Hashtable pendingMap;

    /**
     * Takes all collaborators from the factory and then restores the pending collections from the
     * data store. If either read throws a ZenlaroException, the error goes to the factory's error
     * handler and an empty collection is used, so construction still completes.
     */
    public SyncManager(final ManagerFactory context)
    {
        this.config = context.clock;
        this.errorHandler = this.config.config;
        this.hasErrorHandler = (this.errorHandler != null);
        this.dataStore = context.dataStore;
        this.context = context;
        this.listCache = context.listManager;
        this.syncState = context.config;
        this.properties = context.session;
        this.errorLog = context.errorHandler;
        this.httpFactory = context.storage;
        this.transferSettings = null;
        this.texts = context.codec;
        this.httpClient = this.httpFactory.getStreamOpener();
        // Several URLs may be configured, separated by spaces; the first request goes to index 0.
        this.serverUrls = StringUtils2.split(this.properties.resolve("SyncURL", null).trim(), " ");
        this.urlIndex = 0;
        this.sessionStore = this.dataStore.groups();
        this.progress = new SyncQosMonitor(context);
        try
        {
            final Vector pendingItems = new Vector();
            DataUtils.copyInto(this.dataStore.readIntArray(), pendingItems);
            this.pendingItems = pendingItems;
        }
        catch (ZenlaroException ex)
        {
            this.context.errorHandler.onError(ex);
            this.pendingItems = new Vector();
        }
        try
        {
            this.pendingMap = this.dataStore.readTable();
        }
        catch (ZenlaroException ex2)
        {
            this.context.errorHandler.onError(ex2);
            this.pendingMap = new Hashtable();
        }
    }

    /**
     * Returns all per-run state to its initial values, including the counters, texts, messages,
     * error, QoS monitor and timing. The worker reference is dropped only when its thread has
     * ended, so calling this during a run keeps isIdle false.
     */
    public final void reset()
    {
        if (this.worker != null && !this.worker.isAlive())
        {
            this.worker = null;
        }
        this.progressListener = null;
        this.attempts = 0;
        this.savedCount = 0;
        this.errorCount = 0;
        this.warningCount = 0;
        this.bytesTransferred = 0;
        this.requestCount = 0;
        this.retryCount = 0;
        this.conflictCount = 0;
        this.updatedCount = 0;
        this.skippedCount = 0;
        this.deletedCount = 0;
        this.cancelLevel = 0;
        this.waitText = null;
        this.statusText = null;
        this.countdownText = null;
        this.showProgress = true;
        this.status = 0;
        this.messages.removeAllElements();
        this.pendingError = null;
        this.progress.reset();
        this.lastNetworkEvent = -1;
        this.startTime = 0;
    }

    /**
     * Starts a run only if no live worker exists and returns false otherwise, so a second call
     * during a run changes nothing. The store is opened just long enough to read the long under
     * key 15, with 7 used if the read throws. A full resync is chosen when userId is 0 or that
     * value is positive; for example, a failed read gives 7 and therefore a full resync. Status 2
     * is set before the thread starts, so getStatusText reports starting at once. Any exception is
     * wrapped with code 72.
     */
    public final boolean start2(final byte syncType, final int[] requestedIds, final DataaccessManager progressListener, final int syncInterval, final int maxInterval)
    {
        try
        {
            boolean b = false;
            if (this.worker == null || !this.worker.isAlive())
            {
                this.reset();
                this.requestedIds = requestedIds;
                this.syncType = syncType;
                this.syncInterval = syncInterval;
                this.maxInterval = maxInterval;
                this.progressListener = progressListener;
                this.dataStore.open();
                long b2;
                try
                {
                    b2 = this.dataStore.readLongOr(15, 7L);
                }
                catch (Exception ex)
                {
                    b2 = 7L;
                }
                boolean fullResync = false;
                if (this.syncState.userId == 0L || b2 > 0L)
                {
                    fullResync = true;
                }
                this.fullResync = fullResync;
                this.dataStore.close();
                this.setStatus(2, null, null);
                (this.worker = new Thread(this)).start();
                b = true;
            }
            return b;
        }
        catch (Exception t)
        {
            throw new ZenlaroException((short)72, this, t, (byte)3);
        }
    }

    /**
     * Works in two steps. A first call with true, at level 0, records a soft-cancel error and
     * resets the HTTP client. A later call with false, at level 1, records a hard-cancel error and
     * starts a WorkerThread on this manager. The level increases on every call, even when neither
     * branch applies. For example, cancel(true) twice leaves level 2, so a following cancel(false)
     * does nothing. The message records the elapsed milliseconds of the current attempt, the
     * status, the URL index and the worker.
     */
    public final void cancel(final boolean b)
    {
        if (this.cancelLevel == 0 && b)
        {
            this.cancelLevel = 1;
            this.pendingError = new ZenlaroException((short)143, "Sync cancelled (t=" + (System.currentTimeMillis() - this.startTime) + " s=" + this.status + " url=" + this.urlIndex + " t=" + this.worker + ")", (byte)1);
            this.httpClient.reset();
        }
        else if (this.cancelLevel == 1 && !b)
        {
            this.pendingError = new ZenlaroException((short)143, "Sync cancelled hard (t=" + (System.currentTimeMillis() - this.startTime) + " s=" + this.status + " url=" + this.urlIndex + " t=" + this.worker + ")", (byte)1);
            new WorkerThread(this).start();
        }
        ++this.cancelLevel;
    }

    /**
     * True only while the worker reference is null; run clears it as the last step of its finally
     * block, after the final status is set.
     */
    public final boolean isIdle()
    {
        boolean b = false;
        if (this.worker == null)
        {
            b = true;
        }
        return b;
    }

    /**
     * Returns the labels in insertion order as a snapshot; later messages are not reflected in the
     * array.
     */
    public final String[] getMessageTexts()
    {
        final int size = this.messages.size();
        final String[] array = new String[size];
        for (int n = 0; n < size; ++n)
        {
            array[n] = ((OptionKind)this.messages.get(n)).label;
        }
        return array;
    }

    /**
     * Waits briefly (10 ms simulated, 100 ms otherwise) and then derives the timeouts from
     * seconds. For example, syncInterval 0 and maxInterval 0 give 30000 and 180000 ms for type 49
     * and 15000 and 90000 ms otherwise, while syncInterval 20 gives 20000 ms. For types other than
     * 49, an account or identity mismatch is only detected here and forces a full resync; the
     * stored records are rewritten in finishSession.
     */
    @Override
    public final void run()
    {
        try
        {
            try
            {
                if (this.config.simulated)
                {
                    Thread.sleep(10L);
                }
                else
                {
                    Thread.sleep(100L);
                }
                final VersionInfo networkInfo = this.context.storage.getVersionInfo();
                final boolean hasNetworkInfo = networkInfo != null;
                final boolean defaultConnectTimeout = this.syncInterval <= 0;
                final boolean defaultReadTimeout = this.maxInterval <= 0;
                // sync type 49 runs with longer default timeouts
                final boolean extendedTimeouts = this.syncType == 49;
                int connectTimeout;
                final int readTimeout;
                if (extendedTimeouts)
                {
                    connectTimeout = (defaultConnectTimeout ? 30000 : (this.syncInterval * 1000));
                    readTimeout = (defaultReadTimeout ? 180000 : (this.maxInterval * 1000));
                }
                else
                {
                    connectTimeout = (defaultConnectTimeout ? 15000 : (this.syncInterval * 1000));
                    readTimeout = (defaultReadTimeout ? 90000 : (this.maxInterval * 1000));
                    // Passing false makes this a check only; nothing is written until the body of
                    // a full resync has been processed.
                    if (this.updateAccountRecord(false))
                    {
                        this.fullResync = true;
                    }
                    if (this.updateIdentity(false))
                    {
                        this.fullResync = true;
                    }
                }
                boolean succeeded = false;
                long serverTime = 0L;
                this.attempts = 1;
                // Each pass is one attempt. The loop ends on cancellation, at the attempt cap
                // (status 276), or when an attempt does not set retry.
                while (true)
                {
                    if (this.cancelLevel > 0)
                    {
                        break;
                    }
                    if (this.attempts >= 50001)
                    {
                        this.setStatus(276, null, null);
                        break;
                    }
                    // Restarted for each attempt, so the elapsed time in a cancel message covers
                    // only the current attempt.
                    this.startTime = System.currentTimeMillis();
                    this.dataStore.open();
                    boolean retry = false;
                    try
                    {
                        // Each handled failure sets succeeded to false and leaves this block, so
                        // the finally below still releases the client and closes the store before
                        // the loop decides whether to retry.
                        attempt:
                        {
                            this.syncState.markRunTime();
                            // The QoS monitor is given events 3 and 4 in turn; a violation after
                            // event 3 reports status 800 and one after event 4 reports 277, each
                            // with the monitor's violationKey as message text.
                            this.progress.onEvent((byte)3, null);
                            final ZenlaroException violation = this.progress.violation;
                            if (violation != null)
                            {
                                this.setStatus(800, violation, this.progress.violationKey);
                                succeeded = false;
                                break attempt;
                            }
                            this.progress.onEvent((byte)4, null);
                            final ZenlaroException violation2 = this.progress.violation;
                            if (violation2 != null)
                            {
                                this.setStatus(277, violation2, this.progress.violationKey);
                                succeeded = false;
                                break attempt;
                            }
                            final SyncRequestBuilder syncRequestBuilder;
                            final boolean needsResync;
                            try
                            {
                                this.setStatus(3, null, null);
                                Hashtable all;
                                // An incremental attempt sends only pendingMap, the entries kept
                                // from the previous attempt or run.
                                if (this.fullResync)
                                {
                                    all = this.dataStore.getEntryTable();
                                }
                                else
                                {
                                    all = this.pendingMap;
                                }
                                syncRequestBuilder = new SyncRequestBuilder(this.config, this.context, this, this.progressListener, this.syncType, this.fullResync, this.requestedIds, this.pendingItems, all, this.identity, this.attempts, readTimeout);
                                needsResync = syncRequestBuilder.needsResync;
                            }
                            catch (Exception cause)
                            {
                                // A builder failure is reported as status 801 with the attempt
                                // number as its message, for example "3" on the third attempt.
                                this.setStatus(801, new ZenlaroException((short)130, "", cause), "" + this.attempts);
                                succeeded = false;
                                break attempt;
                            }
                            int httpTimeout;
                            // With version info and no caller-given interval, the connect timeout
                            // comes from calcTimeout and is doubled for type 49; for example,
                            // minor version 1 gives 12500 ms and then 25000 ms. Otherwise
                            // connectTimeout is used, which a retry replaces with this attempt's
                            // value.
                            if (networkInfo != null && defaultConnectTimeout)
                            {
                                httpTimeout = calcTimeout(networkInfo, hasNetworkInfo);
                                if (extendedTimeouts)
                                {
                                    httpTimeout *= 2;
                                }
                            }
                            else
                            {
                                httpTimeout = connectTimeout;
                            }
                            final int uploadLimit = this.syncState.uploadLimit;
                            final int downloadLimit = this.syncState.downloadLimit;
                            final byte uploadMode = this.syncState.uploadMode;
                            final SyncQosMonitor syncQosMonitor = this.progress;
                            final int length = syncRequestBuilder.payload.length;
                            // A limit of zero or less leaves that direction without a rate
                            // monitor.
                            final float uploadRate = uploadLimit;
                            final float downloadRate = downloadLimit;
                            // Clears the monitor and restarts the traffic counters just before the
                            // transfer, so each attempt measures only its own bytes.
                            syncQosMonitor.reset();
                            if (syncQosMonitor.trafficStats != null)
                            {
                                final SyncRecord trafficStats = syncQosMonitor.trafficStats;
                                trafficStats.sentCount = 0;
                                trafficStats.receivedCount = 0;
                                trafficStats.startedAt = System.currentTimeMillis();
                            }
                            if (uploadRate > 0.0f)
                            {
                                syncQosMonitor.uploading = true;
                                syncQosMonitor.uploadMonitor = new UploadRateMonitor(syncQosMonitor.scheduler, syncQosMonitor, length, uploadRate, uploadMode);
                            }
                            if (downloadRate > 0.0f)
                            {
                                syncQosMonitor.downloading = true;
                                syncQosMonitor.downloadMonitor = new DownloadRateMonitor(syncQosMonitor.scheduler, syncQosMonitor, downloadRate);
                            }
                            this.setStatus(4, null, null);
                            DataInput openStream;
                            try
                            {
                                // The request URL is the current server plus the userId query;
                                // passing this as listener lets onBytesRead move the status to 5
                                // or 6 during the transfer.
                                openStream = this.httpClient.openStream(this.serverUrls[this.urlIndex] + "?u=" + this.syncState.userId, syncRequestBuilder.payload, httpTimeout, readTimeout, this.syncState.serverEndpoint, this.progress, this);
                                this.setStatus(6, null, null);
                            }
                            catch (Throwable t)
                            {
                                // A QoS violation takes priority over the network classification.
                                final ZenlaroException violation3 = this.progress.violation;
                                if (violation3 != null)
                                {
                                    this.setStatus(277, violation3, this.progress.violationKey);
                                    succeeded = false;
                                    break attempt;
                                }
                                // Network event 2 gives status 800 and event 3 gives status 799;
                                // both move urlIndex forward with wrap-around, so with 3 URLs
                                // index 2 becomes 0. Any other event is rethrown with code 74 and
                                // reaches the outer catch, which reports status 798.
                                switch (this.lastNetworkEvent)
                                {
                                    case 2:
                                    {
                                        // try the next configured server on the following sync
                                        this.urlIndex = (this.urlIndex + 1) % this.serverUrls.length;
                                        final String s = appendReason("Synchronization failed: Network failure", this.httpClient.getStreamId());
                                        this.setStatus(800, new ZenlaroException((short)74, s, t, (byte)1), this.texts.decrypt("sync-network-failure"));
                                        succeeded = false;
                                        break attempt;
                                    }
                                    case 3:
                                    {
                                        this.urlIndex = (this.urlIndex + 1) % this.serverUrls.length;
                                        final String s = appendReason("Synchronization failed: HTTP error", this.httpClient.getStreamId());
                                        this.setStatus(799, new ZenlaroException((short)74, s, t, (byte)2), this.texts.decrypt("sync-http-connection-error"));
                                        succeeded = false;
                                        break attempt;
                                    }
                                    default:
                                    {
                                        final String s = appendReason("Synchonization failed: System failure", this.httpClient.getStreamId());
                                        throw new ZenlaroException((short)74, s, t, (byte)3);
                                    }
                                }
                            }
                            // Created before the header is read so that its received and deleted
                            // collections exist for the failure handler below.
                            final DownloadBodyReader downloadBodyReader = new DownloadBodyReader(this.config, this.context, this, this.progressListener, this.identity, this.fullResync);
                            try
                            {
                                final short varShort = Serializer.readVarShort(openStream);
                                // The header must decode to 255; any other value becomes the code
                                // of the thrown ZenlaroException.
                                if (varShort != 255)
                                {
                                    throw new ZenlaroException(varShort);
                                }
                            }
                            catch (IOException ex3)
                            {
                                // Keeps the IOException type, so the outer catch reports status
                                // 798 with code 74; the suffix marks the header stage in the
                                // message.
                                throw new IOException(ex3.getMessage() + " (processDownloadHeader)");
                            }
                            // Called only after the header decoded to 255, so a rejected header
                            // leaves the builder unfinished.
                            syncRequestBuilder.finish();
                            boolean processed = false;
                            // processed becomes true once the whole body has been read, so later
                            // failures in this block can tell a complete download from a partial
                            // one.
                            try
                            {
                                downloadBodyReader.processDownloadBody(openStream);
                                processed = true;
                                final SyncQosMonitor monitor = this.progress;
                                if (monitor.trafficStats != null)
                                {
                                    final SyncRecord trafficStats2 = monitor.trafficStats;
                                    if (trafficStats2.target != null)
                                    {
                                        System.currentTimeMillis();
                                    }
                                    trafficStats2.sentCount = 0;
                                    trafficStats2.receivedCount = 0;
                                    trafficStats2.startedAt = -1L;
                                }
                                monitor.stopAll();
                            }
                            catch (Throwable t)
                            {
                                // keep what was received before the failure
                                if (processed)
                                {
                                    this.pendingMap = downloadBodyReader.received;
                                    this.pendingItems = downloadBodyReader.deleted;
                                }
                                else
                                {
                                    DataUtils.copyInto(downloadBodyReader.received, this.pendingMap);
                                    DataUtils.copyInto(downloadBodyReader.deleted, this.pendingItems);
                                }
                                this.dataStore.writeVector(this.pendingItems);
                                this.dataStore.writeTable(this.pendingMap);
                                if (this.sessionStore != null && this.identity != null)
                                {
                                    this.sessionStore.updateHeader(this.identity);
                                }
                                // finishSession runs only if the body was complete, so a partial
                                // download never rewrites the account record or identity.
                                if (processed)
                                {
                                    if (!needsResync)
                                    {
                                        downloadBodyReader.getNeedsResync();
                                    }
                                    this.finishSession();
                                }
                                throw t;
                            }
                            // On success, the reader's collections become the pending state and
                            // are persisted, so the next incremental attempt or run sends only
                            // these.
                            this.pendingMap = downloadBodyReader.received;
                            this.pendingItems = downloadBodyReader.deleted;
                            this.dataStore.writeVector(this.pendingItems);
                            this.dataStore.writeTable(this.pendingMap);
                            if (this.sessionStore != null && this.identity != null)
                            {
                                this.sessionStore.updateHeader(this.identity);
                            }
                            // Kept across attempts; syncListItems treats the run as successful
                            // only when this is positive.
                            serverTime = downloadBodyReader.serverTime;
                            if (!needsResync)
                            {
                                downloadBodyReader.getNeedsResync();
                            }
                            this.finishSession();
                            final int waitInterval = downloadBodyReader.waitInterval;
                            // A wait message without a resync request marks the attempt
                            // unsuccessful, even though the body was processed.
                            if (!downloadBodyReader.getNeedsResync() && downloadBodyReader.waitMessage != null)
                            {
                                succeeded = false;
                            }
                            else
                            {
                                succeeded = true;
                            }
                            // The interval is in seconds: 30 puts the deadline 30000 ticks ahead.
                            // Every 500 ms, %num% is replaced by the whole seconds left, so 12345
                            // remaining shows 12. A forced wait hides progress, and cancellation
                            // ends the countdown early. In simulated mode the loop sets status 276
                            // and exits after the first pass.
                            if (waitInterval > 0)
                            {
                                // count down the wait time requested by the server
                                final long waitUntil = this.config.tick() + waitInterval * 1000L;
                                final String waitMessage = downloadBodyReader.waitMessage;
                                this.showProgress = !downloadBodyReader.waitForced;
                                while (true)
                                {
                                    final long remaining = waitUntil - this.config.tick();
                                    if (remaining <= 0L || this.cancelLevel > 0)
                                    {
                                        break;
                                    }
                                    this.countdownText = waitMessage.replace("%num%", Long.toString(remaining / 1000L));
                                    this.setStatus(7, null, null);
                                    if (this.config.simulated)
                                    {
                                        this.setStatus(276, null, this.countdownText);
                                        break;
                                    }
                                    Thread.sleep(500L);
                                }
                                this.countdownText = null;
                                this.showProgress = true;
                            }
                            // A cancel during processing or the countdown makes the attempt
                            // unsuccessful, whatever the server returned.
                            if (this.cancelLevel > 0)
                            {
                                succeeded = false;
                            }
                            // needsFullSync forces another attempt as a full resync. A resync request
                            // retries incrementally instead. Later attempts reuse this attempt's
                            // connect timeout.
                            if (downloadBodyReader.needsFullSync)
                            {
                                this.fullResync = true;
                                connectTimeout = httpTimeout;
                                retry = true;
                            }
                            else if (needsResync || downloadBodyReader.getNeedsResync())
                            {
                                this.fullResync = false;
                                connectTimeout = httpTimeout;
                                retry = true;
                            }
                            else
                            {
                                // This is the only place that sets status 266, which getStatusText
                                // shows as done with warnings when messages exist and as
                                // successful otherwise.
                                this.setStatus(266, null, null);
                            }
                        }
                    }
                    finally
                    {
                        // Runs after every attempt, including failures. It releases the HTTP
                        // client while ignoring errors, logs a cancel error once, marks the run
                        // time and closes the store. It then pauses 10 or 200 ms before the next
                        // attempt or the end of the run.
                        if (this.progressListener != null && this.syncType == 49)
                        {
                            this.progressListener.paramsChanged = false;
                        }
                        try
                        {
                            this.httpClient.release();
                        }
                        catch (Exception ex4) {}
                        if (this.pendingError != null)
                        {
                            this.errorLog.onError(this.pendingError);
                            this.pendingError = null;
                        }
                        this.syncState.markRunTime();
                        this.dataStore.close();
                        if (this.config.simulated)
                        {
                            Thread.sleep(10L);
                        }
                        else
                        {
                            Thread.sleep(200L);
                        }
                    }
                    // retry is set only when the server asked for a full sync or a resync, or when
                    // the builder requested one.
                    if (!retry)
                    {
                        break;
                    }
                    ++this.attempts;
                    // A server reset (78) drops the identity; the next round loads it again.
                    this.updateIdentity(false);
                }
                // Runs even after a cancel or failed attempts, with true only if the last attempt
                // succeeded and the server sent a positive time.
                this.syncListItems(succeeded && serverTime > 0L);
            }
            catch (Throwable ex2)
            {
                if (this.cancelLevel <= 1)
                {
                    final ZenlaroException violation4 = this.progress.violation;
                    if (violation4 != null && this.cancelLevel <= 1)
                    {
                        this.setStatus(277, violation4, this.progress.violationKey);
                    }
                    else if (ex2 instanceof IOException)
                    {
                        this.setStatus(798, new ZenlaroException((short)74, this, ex2, (byte)2), null);
                    }
                    else
                    {
                        this.setStatus(798, new ZenlaroException((short)73, this, ex2, (byte)3), null);
                    }
                }
            }
        }
        finally
        {
            // A cancelled run that did not end at status 266 is reported as aborted (276). The
            // worker is cleared last so that isIdle turns true only after the final status is in
            // place.
            this.progress.reset();
            if (this.cancelLevel > 0 && this.status != 266)
            {
                this.setStatus(276, null, null);
            }
            this.worker = null;
        }
    }

    /**
     * Reports an exception from a collaborator by setting status 798; setStatus logs it unless a
     * repeated cancel has raised cancelLevel above 1.
     */
    @Override
    public final void addMessage(final ZenlaroException ex)
    {
        this.setStatus(798, ex, null);
    }

    /**
     * Always overwrites status. Message text is added only when not blank, and the exception is
     * logged only while cancelLevel is at most 1, so after a repeated cancel, errors are silently
     * dropped.
     */
    private void setStatus(final int status, final ZenlaroException ex, final String s)
    {
        this.status = status;
        if (!StringUtils2.isBlank(s))
        {
            this.addMessage(new OptionKind((byte)1, s));
        }
        if (ex != null && this.cancelLevel <= 1)
        {
            this.errorLog.onError(ex);
        }
    }

    /**
     * Counts into savedCount; like the other counter callbacks, reset returns it to 0 at the start
     * of each run.
     */
    @Override
    public final void onMoveletReceived()
    {
        ++this.savedCount;
    }

    /**
     * Counts into skippedCount.
     */
    @Override
    public final void onUploadSent()
    {
        ++this.skippedCount;
    }

    @Override
    public final void onMoveletUpdated()
    {
        ++this.updatedCount;
    }

    /**
     * Counts into deletedCount.
     */
    @Override
    public final void onMoveletDeleted()
    {
        ++this.deletedCount;
    }

    @Override
    public final void onError()
    {
        ++this.errorCount;
    }

    /**
     * Counts into warningCount, which is separate from errorCount fed by onError.
     */
    @Override
    public final void onErrorSent()
    {
        ++this.warningCount;
    }

    /**
     * Accumulates into a long, so the total can exceed the int range over a long run.
     */
    @Override
    public final void addBytes(final int n)
    {
        this.bytesTransferred += n;
    }

    /**
     * Counts into requestCount.
     */
    @Override
    public final void onVariableSent()
    {
        ++this.requestCount;
    }

    /**
     * Counts into retryCount, which is separate from attempts.
     */
    @Override
    public final void onAttachmentSent()
    {
        ++this.retryCount;
    }

    /**
     * Counts into conflictCount.
     */
    @Override
    public final void onDeletionSent()
    {
        ++this.conflictCount;
    }

    /**
     * Scans linearly and keeps the first entry for each label, so a later message with the same
     * label is dropped. The new entry's label must be non-null because equals is called on it.
     */
    @Override
    public final void addMessage(final OptionKind optionKind)
    {
        final int size = this.messages.size();
        for (int i = 0; i < size; ++i)
        {
            final OptionKind existing = (OptionKind)this.messages.elementAt(i);
            if (optionKind.label.equals(existing.label))
            {
                return;
            }
        }
        this.messages.addElement(optionKind);
    }

    /**
     * Called once the body has been processed. For type 49 with a listener, it clears the
     * listener's tables and parameter flag. After a full resync, it zeroes the long under key 15
     * if positive (a failed read counts as 1, so it is zeroed too) and persists the account record
     * and identity. Any exception is wrapped with code 75.
     */
    private void finishSession()
    {
        try
        {
            long b2 = 1L;
            if (this.progressListener != null && this.syncType == 49)
            {
                final DataaccessManager progressListener = this.progressListener;
                progressListener.tables.clear();
                progressListener.paramsChanged = false;
            }
            if (this.fullResync)
            {
                try
                {
                    b2 = this.dataStore.readLongOr(15, 1L);
                }
                catch (Exception ex)
                {
                    b2 = 1L;
                }
                if (b2 > 0L)
                {
                    this.dataStore.writeLong(15, 0L);
                }
                this.updateAccountRecord(true);
                this.updateIdentity(true);
            }
        }
        catch (Exception t)
        {
            throw new ZenlaroException((short)75, this, t, (byte)3);
        }
    }

    /**
     * The record key joins clientId and userId with a bar; for example, 7 and 42 give "7|42".
     * Returns true when the index exists and its record is missing or has a different name, and
     * false when there is no index. A missing record is added and a different one is updated, but
     * only when b is true.
     */
    private boolean updateAccountRecord(final boolean b) throws Exception
    {
        final ItemStore index = this.dataStore.index();
        boolean b2 = false;
        if (index != null)
        {
            final NamedVersion accountId = index.getVersionRecord();
            final String s = this.syncState.clientId + "|" + this.syncState.userId;
            if (accountId == null || !s.equals(accountId.getName()))
            {
                if (b)
                {
                    final NamedVersion rec = new NamedVersion(s);
                    if (accountId == null)
                    {
                        index.addVersionRecord(rec);
                    }
                    else
                    {
                        index.updateVersionRecord(rec);
                    }
                }
                b2 = true;
            }
        }
        return b2;
    }

    /**
     * Loads the identity from the session store header if it is not yet in memory. Without a
     * header, it creates one from clientId and userId, which is persisted later through
     * updateHeader, and returns true. If an existing one differs, it is updated only when b is
     * true, but true is returned either way. userId is cast to int, so only its low 32 bits are
     * compared. Errors are wrapped with code 140.
     */
    private boolean updateIdentity(final boolean b) throws Exception
    {
        try
        {
            boolean b2 = false;
            if (this.sessionStore != null)
            {
                if (this.identity == null)
                {
                    this.identity = this.sessionStore.getHeader();
                }
                if (this.identity == null)
                {
                    this.identity = new CacheIndex(this.syncState.clientId, (int) this.syncState.userId);
                    b2 = true;
                }
                else if (this.identity.getMaxWeight() != this.syncState.clientId || this.identity.getMaxEntries() != (int) this.syncState.userId)
                {
                    if (b)
                    {
                        this.identity.setMaxEntries((int) this.syncState.userId);
                        this.identity.setMaxWeight(this.syncState.clientId);
                    }
                    b2 = true;
                }
            }
            return b2;
        }
        catch (Exception t)
        {
            throw new ZenlaroException((short)140, this.dataStore, t, (byte)3);
        }
    }

    /**
     * Copies the list manager's movelets into an array, collects their distinct texts and deletes
     * every named store whose key is not among them. It then updates state according to the sync
     * type and writes the identity header. The store is opened for the whole method and closed in
     * finally, and failures are wrapped with code 76.
     */
    private void syncListItems(final boolean b)
    {
        try
        {
            this.dataStore.open();
            try
            {
                final ListManager listCache = this.listCache;
                final Enumeration keys = listCache.movelets.keys();
                final Movelet[] array = new Movelet[listCache.movelets.size()];
                int n = 0;
                while (keys.hasMoreElements())
                {
                    array[n] = (Movelet)listCache.movelets.get(keys.nextElement());
                    ++n;
                }
                final Vector<String> vector = new Vector<String>();
                for (int i = array.length, mi = 0; mi < i; ++mi)
                {
                    final Movelet movelet = array[mi];
                    // A null element throws only when an error handler is configured; otherwise it
                    // is skipped.
                    if (movelet == null)
                    {
                        if (this.errorHandler != null)
                        {
                            throw new NullPointerException("SyncManager: _listManager.reload() returned null element: " + mi);
                        }
                    }
                    else
                    {
                        final String text = movelet.getText();
                        if (!vector.contains(text))
                        {
                            vector.addElement(text);
                        }
                    }
                }
                // drop stored data of movelets that are no longer listed
                for (final String s : this.dataStore.keys())
                {
                    if (!vector.contains(s))
                    {
                        this.dataStore.deleteNamedStore(s);
                    }
                }
                switch (this.syncType)
                {
                    case 1:
                    case 17:
                    {
                        // For types 1 and 17, a run that was not cancelled and succeeded stores
                        // the current time in memory and under key 30, and unloads running list
                        // entries.
                        if (this.cancelLevel <= 0 & b)
                        {
                            final EngineConfig syncState = this.syncState;
                            final long h = System.currentTimeMillis();
                            syncState.lastSyncTime = h;
                            syncState.store.writeLong(30, h);
                            this.listCache.unloadRunning();
                            break;
                        }
                        break;
                    }
                    default:
                    {
                        // For other types, each requested id still in loadingIds is removed when
                        // the list's step is positive, together with its movelet, and the list is
                        // marked changed.
                        if (this.requestedIds == null || !b)
                        {
                            break;
                        }
                        for (int index = 0; index < this.requestedIds.length; ++index)
                        {
                            final ListManager listManager = this.listCache;
                            final int id = this.requestedIds[index];
                            if (listManager.settings.step > 0)
                            {
                                // The boxed id must match how loadingIds and movelets are keyed
                                // for the removal to succeed.
                                final Integer key = new Integer(id);
                                if (listManager.loadingIds.remove(key) != null)
                                {
                                    final Movelet movelet = (Movelet)listManager.movelets.get(key);
                                    if (movelet != null)
                                    {
                                        listManager.removeMovelet(movelet);
                                    }
                                    listManager.changed = true;
                                }
                            }
                        }
                        break;
                    }
                }
                if (this.identity != null)
                {
                    this.sessionStore.updateHeader(this.identity);
                }
            }
            finally
            {
                this.dataStore.close();
            }
        }
        catch (Exception t)
        {
            throw new ZenlaroException((short)76, this, t, (byte)3);
        }
    }

    /**
     * With b true, the text is always rebuilt from status. With b false, a status below 266 is
     * rebuilt, unless a cancel is pending, in which case the canceling text is returned without
     * caching. Any status of 266 or above returns the cached text, or the waiting text if it is
     * blank. For example, status 266 with one message rebuilds to the done-with-warnings text.
     * Unlisted codes such as 798 or 801 map to the sync-failure text.
     */
    public final String getStatusText(final boolean b)
    {
        final StringBuffer sb = new StringBuffer(128);
        String s;
        if (b || this.status < 266)
        {
            if (this.cancelLevel > 0 && !b)
            {
                s = this.texts.decrypt("sync-canceling");
            }
            else
            {
                switch (this.status)
                {
                    case 0:
                        sb.append(this.texts.decrypt("sync-waiting"));
                        break;
                    case 6:
                        sb.append(this.texts.decrypt("sync-downloading"));
                        break;
                    case 5:
                        sb.append(this.texts.decrypt("sync-uploading"));
                        break;
                    case 4:
                        sb.append(this.texts.decrypt("sync-connecting"));
                        break;
                    case 3:
                    case 2:
                    case 1:
                        sb.append(this.texts.decrypt("sync-starting"));
                        break;
                    case 800:
                        sb.append(this.texts.decrypt("sync-notconnect"));
                        break;
                    case 277:
                    case 276:
                        sb.append(this.texts.decrypt("sync-aborted"));
                        break;
                    case 266:
                        if (this.messages.size() > 0)
                        {
                            sb.append(this.texts.decrypt("sync-done-warn"));
                            break;
                        }
                        sb.append(this.texts.decrypt("sync-successful"));
                        break;
                    case 7:
                        // The wait status returns directly and does not replace the cached
                        // statusText.
                        s = (StringUtils2.isBlank(this.waitText) ? this.texts.decrypt("sync-waiting") : this.waitText);
                        return s;
                    case 799:
                        sb.append(this.texts.decrypt("sync-httperror"));
                        break;
                    default:
                        sb.append(this.texts.decrypt("sync-syncfailure"));
                        break;
                }
                this.statusText = sb.toString();
                s = this.statusText;
            }
        }
        else
        {
            s = (StringUtils2.isBlank(this.statusText) ? this.texts.decrypt("sync-waiting") : this.statusText);
        }
        return s;
    }

    /**
     * Records every event for run's failure classification. Event 11 moves the monitor and status
     * to 5 (uploading), and event 12 moves them to 6 (downloading); other codes are only recorded.
     */
    @Override
    public final void onBytesRead(final int lastNetworkEvent)
    {
        this.lastNetworkEvent = lastNetworkEvent;
        switch (lastNetworkEvent)
        {
            default:
            {
                break;
            }
            case 11:
            {
                this.progress.handleState(5);
                this.setStatus(5, null, null);
                break;
            }
            case 12:
            {
                this.progress.handleState(6);
                this.setStatus(6, null, null);
                break;
            }
        }
    }

    /**
     * Minor version 0 gives 15000 ms, 1 gives 12500 and 2 gives 10000. Any other minor version
     * falls through to the major version, where 1 to 3 give 10000 and anything else keeps 15000.
     * For example, minor 5 with major 2 gives 10000. If a version getter throws, the value reached
     * so far is returned.
     */
    private static int calcTimeout(final VersionInfo networkInfo, final boolean hasNetworkInfo)
    {
        int c = 15000;
        try
        {
            if (networkInfo != null && hasNetworkInfo)
            {
                switch (networkInfo.getMinorVersion())
                {
                    case 0:
                    {
                        return c;
                    }
                    case 1:
                    {
                        return 12500;
                    }
                    case 2:
                    {
                        return 10000;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
            if (networkInfo != null)
            {
                switch (networkInfo.getMajorVersion())
                {
                    case 1:
                    case 2:
                    case 3:
                    {
                        c = 10000;
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {}
        return c;
    }

    /**
     * Appends a non-blank reason in parentheses; for example, "Failed" and "id7" give "Failed
     * (id7)". A blank reason returns the message unchanged.
     */
    public static String appendReason(final String str, final String s)
    {
        String string;
        if (!StringUtils2.isBlank(s))
        {
            string = str + " (" + s + ")";
        }
        else
        {
            string = str;
        }
        return string;
    }

    @Override
    public final String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("SyncManager=[datSPI=").append(this.dataStore).append("; err=").append(this.errorLog).append("; prop=").append(this.properties).append("; httpSPI=").append(this.httpClient).append("]");
        return sb.toString();
    }

    /**
     * Last code passed to setStatus; read by getStatusText, by cancel's message and by run's final
     * check for 266.
     */
    public int status;
    /**
     * Attempt number of the current run, starting at 1 and increased only when an attempt asks for
     * a retry.
     */
    public int attempts;
    /**
     * Counters below are filled by the callbacks during a run and cleared by reset.
     */
    public int savedCount;
    public int errorCount;
    public int warningCount;
    public long bytesTransferred;
    public int requestCount;
    public int retryCount;
    public int conflictCount;
    public int skippedCount;
    public int deletedCount;
    public int updatedCount;
}
