/*
 * Decodes push datagrams into FlaggedMovelet notifications and applies them to the list manager
 * and the stored flags. It also encodes the outgoing push request that PushReceiver and PushSender
 * write to the transport. Both directions use an OFB cipher over BlockEngine with a key derived
 * from the configured secret, and a timestamp field travels in the clear beside the ciphertext.
 * processDatagram chains parseDatagram and applyNotifications and turns any failure into a
 * reported error, so the receiver loop keeps running. execute flags the polling worker, the
 * receiver and the sender to stop, then flushes the transport.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.crypto.engine.BlockEngine;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.crypto.mode.OfbMode;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.event.Task2;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.stream.DataChannel;
import com.bridelin.zenlaro.client.stream.StreamOpener;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.serial.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Push notification handler - processes received Movelet notifications and
 * builds push requests.
 */
public final class PushService implements Task2 {
    private PollingWorker pushRunner;
    private PushReceiver pushReceiver;
    private PushSender pushSender;
    private final Clock config;
    private final AbstractHandler httpConnect;
    private final AbstractStore cryptoSource;
    private final ManagerFactory client;
    private final Session settings;
    private final ErrorHandler errorHandler;
    private final StorageContext environment;
    private final EngineConfig moveletStore;
    private final StreamOpener httpConnectSpi;
    private final DataChannel pushSpi;

    /**
     * All collaborators are taken from the factory here. The transport and stream opener are
     * required only when httpConnect is set.
     */
    public PushService(final ManagerFactory svl) {
        this.config = svl.clock;
        this.httpConnect = this.config.config;
        this.cryptoSource = svl.dataStore;
        this.client = svl;
        this.settings = svl.session;
        this.errorHandler = svl.errorHandler;
        this.environment = svl.storage;
        this.moveletStore = svl.config;
        this.httpConnectSpi = this.environment.getStreamOpener();
        this.pushSpi = this.environment.getTransport();
        if (this.httpConnect != null) {
            if (this.httpConnectSpi == null) {
                throw new IllegalArgumentException("_httpConnectSPI is null");
            }
            if (this.pushSpi == null) {
                throw new IllegalArgumentException("_pushSPI is null");
            }
        }
        // A positive push type must be 1 or 2, while zero or below is accepted. For example, a
        // step of 3 raises an IllegalStateException, which is caught at once and rethrown wrapped
        // in ZenlaroException with code 0x9a.
        final int pushType = this.config.step;
        if (pushType > 0) {
            if (pushType != 1 && pushType != 2) {
                try {
                    throw new IllegalStateException(
                            "Illegal includePushType configured: " + pushType);
                } catch (final Exception ex) {
                    throw new ZenlaroException((short) 0x9a, this, ex);
                }
            }
        }
    }

    /**
     * flag selects the mode; processDatagram passes false, which also lets signed entries clear
     * stored flags and schedule a list refresh. Each entry is handled in its own try block, so a
     * failing entry is reported with its muid and the remaining entries still run.
     */
    public final void applyNotifications(final FlaggedMovelet[] array, final boolean flag) {
        final FlagStore signatures = this.client.dataStore.info();
        for (int i = 0; i < array.length; ++i) {
            final FlaggedMovelet movelet = array[i];
            final int muid = movelet.muid;
            try {
                // Signed entries never call publishMovelet. Instead they update the list manager's
                // entry for this muid when one is loaded.
                if (movelet.signed) {
                    final ListManager selectionManager = this.client.listManager;
                    final int id = movelet.muid;
                    // This runs only when the list manager's own step is positive; otherwise a
                    // signed entry goes straight to the stored-flag check.
                    if (selectionManager.settings.step > 0) {
                        final Integer key = id;
                        Movelet selections = (Movelet) selectionManager.movelets
                                .get(key);
                        if (selections != null) {
                            // A known movelet moves from loadingIds to queuedIds, and its tree
                            // node is rebuilt with its current performance. The same boxed key
                            // serves all of these lookups.
                            selectionManager.queuedIds.addElement(key);
                            selectionManager.loadingIds.remove(key);
                            selectionManager.updateTreeNode(
                                    selections, selectionManager
                                            .getPerformanceFor(selections, false));
                            if (!flag) {
                                selectionManager.needsRefresh = true;
                                selectionManager.changed = true;
                                selectionManager.scheduleRefresh();
                            }
                        }
                        // Priority is set for the id even when no movelet is loaded under it.
                        selectionManager.eventDispatcher.setPriority(id);
                    }
                    // Outside flag mode, an existing stored flag for this muid is removed and then
                    // set to false.
                    if (signatures.getFlag(muid) != null && !flag) {
                        signatures.remove(muid);
                        signatures.setFlag(muid, false);
                    }
                } else if (flag) {
                    this.client.listManager.publishMovelet(movelet, flag);
                } else {
                    final FlaggedMovelet existing = signatures.getFlag(muid);
                    // Without flag, an unsigned entry is published only if nothing is stored for
                    // its muid or the stored entry is unsigned and valid. A stored signed entry
                    // blocks publishing.
                    if (existing == null || !existing.signed && existing.valid) {
                        this.client.listManager.publishMovelet(movelet, flag);
                    }
                }
            } catch (final Exception ex2) {
                this.errorHandler.onError(new ZenlaroException((short) 0x9e,
                        "Could not process MoveletNotfications", ex2, (byte) 0x2,
                        new Integer(muid)));
            }
        }
        // The check time advances whenever the array is non-empty, even if every entry failed.
        if (array != null && array.length > 0) {
            final ListManager moveletManager = this.client.listManager;
            moveletManager.lastCheckTime =
                    moveletManager.settings.currentTime();
        }
    }

    /**
     * Reads two byte fields in order: the timestamp, then the ciphertext. The ciphertext is
     * decrypted in OFB mode with a key derived from seed, together with the timestamp bytes. The
     * plaintext is a sequence of records, each opened by a type byte and closed by that type plus
     * one. Any exception, including a wrong terminator, is rethrown as ZenlaroException 0x9d, so
     * no partial result is returned on error.
     */
    public static FlaggedMovelet[] parseDatagram(final byte[] array, final long seed)
            throws ZenlaroException {
        final Vector vector = new Vector();
        try {
            final BlockEngine digest = new BlockEngine();
            final CipherMode stream = new OfbMode(digest,
                    SeedKeystream.deriveBytes(seed));
            final DataInputStream source = new DataInputStream(
                    new ByteArrayInputStream(array));
            final byte[] timestamp = Serializer.readBytes(source);
            final byte[] payload = stream.apply(Serializer.readBytes(source), timestamp);
            final DataInputStream stream2 = new DataInputStream(
                    new ByteArrayInputStream(payload));

            // records are read until an unknown record type appears
            while (true) {
                // Type 10 is a short record holding one varint; type 56 is a full record. Any
                // other type byte stops parsing and keeps the records read so far. For example, a
                // plaintext of 10, a varint, 11 and then 0 yields one entry.
                int state = Serializer.readByteValue(stream2);
                switch (state) {
                    case 10: {
                        int muid2 = Serializer.readVarInt(stream2);
                        // The byte after the varint must be 11, the type plus one.
                        checkSequence(Serializer.readByteValue(stream2), 10);
                        vector.add(new FlaggedMovelet((byte) 0, true, false,
                                muid2, null, null, (byte) 0, null, null, null, null,
                                null, null, null, null, (byte) 0, (byte) 0, null,
                                (byte) 0, null, null, true, false,
                                null, null, null));
                        continue;
                    }
                    case 56: {
                        byte signature = Serializer.readByte(stream2);
                        byte[] fingerprint = Serializer.readBytes(stream2);
                        byte[] senderHash = Serializer.readBytes(stream2);
                        int muid3 = Serializer.readByteValue(stream2);
                        int muid2 = Serializer.readVarInt(stream2);
                        // count sizes seven parallel arrays, one slot per entry. Each loop pass
                        // reads the seven fields in this fixed order, which differs from the order
                        // in which they are passed to the constructor.
                        int count = Serializer.readVarShort(stream2);
                        byte[][] isoHashes = new byte[count][];
                        byte[] signatures2 = new byte[count];
                        byte[][] certificates = new byte[count][];
                        byte[][] certificateAliases = new byte[count][];
                        byte[] certificateValidities = new byte[count];
                        byte[] senderTypes = new byte[count];
                        byte[][] senderValues = new byte[count][];
                        for (int index = 0; index < count; ++index) {
                            signatures2[index] = Serializer.readByte(stream2);
                            certificates[index] = Serializer.readBytes(stream2);
                            certificateAliases[index] = Serializer.readBytes(stream2);
                            certificateValidities[index] = Serializer.readByte(stream2);
                            senderTypes[index] = Serializer.readByte(stream2);
                            senderValues[index] = Serializer.readBytes(stream2);
                            isoHashes[index] = Serializer.readBytes(stream2);
                        }
                        byte cryptoMode2 = Serializer.readByte(stream2);
                        byte initialCycle3 = Serializer.readByte(stream2);
                        byte[] key = Serializer.readBytes(stream2);
                        byte structureVersion = Serializer.readByte(stream2);
                        byte[] data2 = Serializer.readBytes(stream2);
                        byte[] hash = Serializer.readBytes(stream2);
                        // This boolean is read to keep the stream aligned, and its value is not
                        // kept.
                        Serializer.readBool(stream2);
                        byte[] signature2 = Serializer.readBytes(stream2);
                        boolean valid = Serializer.readBool(stream2);
                        int signerCount = Serializer.readByte(stream2);
                        String[] signerIds = new String[signerCount];
                        byte[][] signerNames = new byte[signerCount][];
                        byte[][] signerTypes = new byte[signerCount][];
                        for (int index = 0; index < signerCount; ++index) {
                            signerIds[index] = Serializer.readNullableString(stream2);
                            signerNames[index] = Serializer.readBytes(stream2);
                            // signerTypes is not read from the stream; each slot gets an empty
                            // array.
                            signerTypes[index] = new byte[0];
                        }
                        int terminator = Serializer.readByteValue(stream2);
                        // For this record type the terminator must be 57.
                        checkSequence(terminator, 56);
                        vector.add(new FlaggedMovelet(
                                (byte) muid3,
                                false,
                                true,
                                muid2, data2, hash,
                                structureVersion, signature2, certificates,
                                certificateAliases, signatures2, isoHashes,
                                certificateValidities, senderTypes, senderValues,
                                cryptoMode2, initialCycle3, key,
                                signature, fingerprint, senderHash,
                                false,
                                valid,
                                signerIds,
                                signerNames,
                                signerTypes));
                        continue;
                    }
                    default:
                        break;
                }
                break;
            }
        } catch (final Exception ex) {
            throw new ZenlaroException((short) 0x9d,
                    "Exception in processReceivedDatagram", ex, (byte) 3);
        }
        // Copies the Vector into an array in the order the records were read.
        final int len = vector.size();
        final FlaggedMovelet[] result = new FlaggedMovelet[len];
        for (int i = 0; i < len; ++i) {
            result[i] = (FlaggedMovelet) vector.elementAt(i);
        }
        return result;
    }

    public final void processDatagram(final byte[] bytes) {
        try {
            // The decryption seed is the configured secret, the same field that encodeRequest
            // derives its key from.
            FlaggedMovelet[] array = parseDatagram(bytes, this.moveletStore.secret);
            applyNotifications(array, false);
        } catch (final Exception ex2) {
            this.client.errorHandler.onError(
                    new ZenlaroException((short) 0x9d,
                            "Exception in processReceivedDatagram", ex2,
                            (byte) 3));
        }
    }

    /**
     * Builds the request as a wrapper of the type byte 0xf, sessionId, the timestamp field, the
     * encrypted payload and a closing 0xff. The payload holds installId, the device hash, the
     * current time (0 in simulated mode) and an empty string. It is encrypted together with the
     * timestamp bytes in the same OFB scheme that parseDatagram uses.
     */
    public final byte[] encodeRequest(final long sessionId) throws Exception {
        final ByteArrayOutputStream wrapper = new ByteArrayOutputStream();
        final DataOutputStream wrapperOutput = new DataOutputStream(wrapper);
        Serializer.writeUnsignedByte(0xf, wrapperOutput);
        Serializer.writeVarLong(sessionId, wrapperOutput);
        final ByteArrayOutputStream payload = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(payload);
        Serializer.writeVarInt(this.moveletStore.installId, out);
        Serializer.writeVarInt(this.environment.getDeviceInfo().getDeviceHash(), out);
        Serializer
                .writeVarLong(
                        this.config.simulated ? 0L : this.config
                                .currentTime(), out);
        Serializer.writeString("", out);
        final byte[] timestamp = this.client.currentTimeBytes();
        // The timestamp goes out in the clear, ahead of the ciphertext that it also helps decrypt.
        Serializer.writeBytes(timestamp, wrapperOutput);
        final byte[] encoded = payload.toByteArray();
        final BlockEngine digest = new BlockEngine();
        // the derived key is cached until the key seed changes
        if (this.client.secret == null
                || (this.client.config.secret
                != this.client.counter)) {
            // client.counter remembers which seed produced client.secret, so a changed
            // config.secret takes effect on the next request.
            this.client.counter = this.client.config.secret;
            this.client.secret = SeedKeystream.deriveBytes(this.client.counter);
        }
        final CipherMode stream = new OfbMode(digest,
                this.client.secret);
        // The cipher and block engine are new on each call; only the derived key is shared through
        // the client.
        Serializer.writeBytes(stream.apply(encoded, timestamp), wrapperOutput);
        Serializer.writeUnsignedByte(0xff, wrapperOutput);
        return wrapper.toByteArray();
    }

    /**
     * Each record is closed by its own type code plus one.
     */
    private static final void checkSequence(final int actual, final int expected)
            throws IOException {
        // For example, a record of type 56 must end with 57. A closing byte of 56 would fail with
        // code 0x99 and the message "56/56".
        if (actual != expected + 1) {
            throw new ZenlaroException((short) 0x99, actual + "/" + expected);
        }
    }

    /**
     * Each stop step has its own try block, so a failure in one still lets the others and the
     * final flush run. Failures are reported only when httpConnect is set. The workers are only
     * flagged, not waited for, so they may still be finishing a cycle when this method returns.
     */
    @Override
    public final void execute() {
        try {
            if (this.pushRunner != null) {
                this.pushRunner.stopRequested = true;
            }
        } catch (final Exception ex) {
            if (this.httpConnect != null) {
                this.client.errorHandler.onError(
                        new ZenlaroException((short) 0x9c,
                                "Exception upon calling pushRunner.terminate", ex,
                                (byte) 3));
            }
        }
        try {
            if (this.pushReceiver != null) {
                this.pushReceiver.terminated = true;
            }
        } catch (final Exception ex) {
            if (this.httpConnect != null) {
                this.client.errorHandler.onError(
                        new ZenlaroException((short) 0x9c,
                                "Exception upon calling pushReceiver.terminate", ex,
                                (byte) 3));
            }
        }
        try {
            if (this.pushSender != null) {
                this.pushSender.terminated = true;
            }
        } catch (final Exception ex) {
            if (this.httpConnect != null) {
                this.client.errorHandler.onError(
                        new ZenlaroException((short) 0x9c,
                                "Exception upon calling pushSender.terminate", ex,
                                (byte) 3));
            }
        }
        try {
            // The transport is flushed last, after all three loops have been flagged to stop.
            this.pushSpi.flush();
        } catch (final Exception ex) {
            if (this.httpConnect != null) {
                this.client.errorHandler.onError(
                        new ZenlaroException((short) 0x9c,
                                "Exception upon calling pushSPI.terminate",
                                ex, (byte) 3));
            }
        }
    }

}
