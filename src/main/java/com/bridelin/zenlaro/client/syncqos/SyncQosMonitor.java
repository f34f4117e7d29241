/*
 * Enforces sync quality-of-service rules by counting transferred bytes and turning events into a
 * recorded violation. The transfer callbacks feed byte counts both to the rate monitors and to the
 * session's sent and received totals. onEvent dispatches on a type code: 1 and 2 trigger sampling,
 * 3 and 4 check network availability and signal level, and 7 and 8 handle rate violations that the
 * monitors report back. A violation stays in violation and violationKey until reset clears it;
 * stopAll halts the monitors but keeps it.
 */
package com.bridelin.zenlaro.client.syncqos;

import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Callback;
import com.bridelin.zenlaro.client.info.VersionInfo;
import com.bridelin.zenlaro.client.stream.StreamOpener;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.bridelin.zenlaro.client.sync.SyncRecord;

public final class SyncQosMonitor implements TransferListener, EventListener {

    private final StreamOpener reporter;
    private final VersionInfo networkInfo;
    private final EngineConfig syncConfig;

    private final ValueCodec messages;
    /**
     * The session record from the lease, or null when the factory has no lease; every count update
     * checks for null first.
     */
    public final SyncRecord trafficStats;
    /**
     * These flags are only cleared within this class. While a flag is true, the matching monitor
     * field must be non-null, because countUpload and countDownload call it without a check.
     */
    public boolean uploading = false;
    public boolean downloading = false;
    /**
     * The last violation detected, with its message key; a later violation overwrites an earlier
     * one.
     */
    public ZenlaroException violation = null;
    public String violationKey = null;
    public UploadRateMonitor uploadMonitor;
    public DownloadRateMonitor downloadMonitor;
    public Callback scheduler;

    public SyncQosMonitor(ManagerFactory factory) {
        reporter = factory.storage.getStreamOpener();
        networkInfo = factory.storage.getVersionInfo();
        syncConfig = factory.config;
        messages = factory.codec;
        trafficStats = factory.lease != null ? factory.lease.getSession() : null;
        scheduler = factory.clock.owner;
    }

    public final void reset() {
        // Stops both monitors and forgets any recorded violation.
        stopAll();
        violation = null;
        violationKey = null;
    }

    public final void stopAll() {
        uploading = false;
        downloading = false;

        // Calling stop before dropping the reference ends the Ticker loop; nulling the field alone
        // would leave it running.
        if (uploadMonitor != null) {
            uploadMonitor.stop();
            uploadMonitor = null;
        }

        if (downloadMonitor != null) {
            downloadMonitor.stop();
            downloadMonitor = null;
        }
    }

    @Override
    public final void countUpload(int bytes) {
        if (uploading) {
            uploadMonitor.addBytes(bytes);
        }

        if (trafficStats != null) {
            // Upload bytes accumulate in sentCount, download bytes in receivedCount.
            trafficStats.sentCount += bytes;
        }
    }

    @Override
    public final void countDownload(int bytes) {
        if (downloading) {
            downloadMonitor.addBytes(bytes);
        }

        if (trafficStats != null) {
            trafficStats.receivedCount += bytes;
        }
    }

    /**
     * Only state 6 is acted on: it ends upload rate monitoring and leaves the download monitor and
     * both flags untouched. Every other state is ignored.
     */
    public final void handleState(int state) {
        switch (state) {
        case 6:
            if (uploadMonitor != null) {
                uploadMonitor.stop();
                uploadMonitor = null;
            }
            break;
        }
    }

    @Override
    public final synchronized void onEvent(byte type, Object[] args) {

        switch (type) {

            case 1:
                // Type 1 matches the type byte UploadRateMonitor passes to RateMonitor, and type 2
                // matches DownloadRateMonitor's.
                uploadMonitor.sample();
                break;

            case 2:
                downloadMonitor.sample();
                break;

            case 3:
                // With no networkInfo the check is skipped. When the network is reported disabled,
                // error code 74 is built with the stream id appended as the reason.
                if (networkInfo != null && !networkInfo.isEnabled()) {
                    String message = SyncManager.appendReason("Synchronization aborted by SyncQoS: No network connection available",
                            reporter.getStreamId());
                    violation = new ZenlaroException((short) 74, message, (byte) 1);
                    violationKey = messages.decrypt("sync-no-network");
                }
                break;

            case 4:
                if (networkInfo != null) {
                    // The patch version byte is the value read as the signal level here.
                    final byte level = networkInfo.getPatchVersion();
                    final byte minRequired = syncConfig.minSignalLevel;

                    // Only levels 0 to 4 are compared, so -1 or any out-of-range value never
                    // triggers a violation. Example: level 1 with a required minimum of 3 records
                    // error 142.
                    if (level != -1 && level >= 0 && level <= 4 && level < minRequired) {
                        String details = "The current signal level of " + level +
                                " is below the SyncQoS min. required signal level of " + minRequired;
                        String message = SyncManager.appendReason("SyncQoS signal level violation ", details);
                        violation = new ZenlaroException((short) 142, message, (byte) 1);
                        violationKey = messages.decrypt("sync-qos-min-signallevel-violation");
                    }
                }
                break;

            case 7:
            case 8:
                // Both slots hold Floats built by the monitors: the measured rate first, then the
                // target it was compared against.
                final Float rate = (Float) args[0];// kB/s
                final Float minRate = (Float) args[1];// kB/s

                if (type == 7) {
                    String details = "The current average upload rate of " + rate +
                            " kB/s is lower than the defined SyncQoS min. upload rate of " + minRate + " kB/s.";
                    String message = SyncManager.appendReason("SyncQoS upload rate violation", details);
                    violation = new ZenlaroException((short) 142, message, (byte) 1);
                    violationKey = messages.decrypt("sync-qos-min-uploadrate-violation");
                    // Stopping the monitor that reported keeps its Ticker from raising the same
                    // violation again at every interval.
                    uploadMonitor.stop();

                } else if (type == 8) {
                    String details = "The current average download rate of " + rate +
                            " kB/s is lower than the defined SyncQoS min. download rate of " + minRate + " kB/s.";
                    String message = SyncManager.appendReason("SyncQoS download rate violation", details);
                    violation = new ZenlaroException((short) 142, message, (byte) 1);
                    violationKey = messages.decrypt("sync-qos-min-downloadrate-violation");
                    downloadMonitor.stop();
                }

                // Both rate-violation branches end by resetting the stream opener; the network and
                // signal-level cases do not.
                reporter.reset();
                break;
        }

    }

}
