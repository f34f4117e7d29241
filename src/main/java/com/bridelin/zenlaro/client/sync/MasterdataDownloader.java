/*
 * Consumes a masterdata command sequence from the download stream and applies each record update,
 * key deletion or pool-group deletion to an item store, stopping at the terminator byte 59. Each
 * sub-command ends with a count byte that is validated through the owner before anything is
 * applied, and each applied change triggers the movelet store's link function with the command
 * byte. When no store is given the commands are still read, so the stream stays positioned, but
 * nothing is written. Afterwards the pool group's sync timestamp is advanced unless a record
 * lacked its cipher, and the store is committed.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.data.store.model.MasterdataSyncState;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;
import com.bridelin.serial.Serializer;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads the MASTERDATA_DOWNLOAD command and applies its updates to the store.
 */
public final class MasterdataDownloader {
    /**
     * Owning {@link DownloadBodyReader}.
     */
    final DownloadBodyReader owner;
    /**
     * Set when a masterdata record could not be decrypted.
     */
    boolean missingPassword;

    /**
     * @param owner owning {@link DownloadBodyReader}
     */
    MasterdataDownloader(final DownloadBodyReader owner) {
        this.owner = owner;
    }

    /**
     * @param dataInput     {@link DataInput}
     * @param updateStore   {@link ItemStore}
     * @param poolId        Pool ID
     * @param poolGroup     Pool group
     * @param lastTimestamp Last sync timestamp
     * @throws IOException On I/O error
     * @throws Exception   On generic error
     */
    public final void download(final DataInput dataInput,
                               final ItemStore updateStore, final long poolId,
                               final String poolGroup, final long lastTimestamp) throws IOException, Exception {
        this.missingPassword = false;

        // debug trace, built but not emitted
        if (this.owner.debugEnabled) {
            new StringBuilder("cmd=58(MASTERDATA_DOWNLOAD); poolId=")
                    .append(poolId).append(", poolGroup=").append(poolGroup)
                    .append(", lastTimestamp=").append(lastTimestamp)
                    .append(";");
        }
        while (true) {
            int read = Serializer.readByteValue(dataInput);
            // Byte 59 terminates the sequence; any other byte selects a sub-command below.
            if (read == 59) {
                break;
            }
            // Every failure inside a sub-command, including the unexpected-command error from the
            // default branch, is rewrapped as error 109 carrying the command byte.
            try {
                switch (read) {
                    case 60: {
                        String currentKey;
                        MasterdataRecord masterdata;
                        int moveletCount;

                        masterdata = new MasterdataRecord(poolId);
                        // The header and count byte are read before the store check, so the stream
                        // advances the same way whether or not updates are applied.
                        masterdata.readHeader(dataInput);
                        moveletCount = Serializer.readByteValue(dataInput);
                        DownloadBodyReader.checkMoveletCount(moveletCount, 60);

                        if (this.owner.debugEnabled) {
                            new StringBuilder("cmd=60(MASTERDATA_DOWNLOAD_UPDATE); md=")
                                    .append(masterdata).append(";");
                        }

                        if (updateStore != null) {
                            this.owner.moveletManager.onError();
                            CipherMode mode = this.owner.syncContext
                                    .cipherFor(masterdata);
                            // Without a cipher the record cannot be decrypted: a message and a
                            // ZenlaroException 323 are queued on the movelet manager, the flag is
                            // set, and continue jumps straight to the next command byte, leaving
                            // this record unstored.
                            if (mode == null) {
                                currentKey = "Masterdata: " + poolId + "/"
                                        + masterdata.getPoolGroup();
                                String errormessage = this.owner.syncContext.codec
                                        .decrypt("missing-password") + " ("
                                        + currentKey + ")";
                                this.owner.moveletManager
                                        .addMessage(new OptionKind(
                                                (byte) 5,
                                                errormessage));
                                this.owner.moveletManager
                                        .addMessage(new ZenlaroException(
                                                (short) 323,
                                                "Masterdata:" + masterdata,
                                                null, (byte) 3,
                                                null, new Long(poolId), null));
                                this.missingPassword = true;
                                continue;
                            }

                            // Fields are decrypted in place before the record is stored, and the
                            // link function receives the record's own key with command 60.
                            masterdata.decryptFields(mode);
                            updateStore.putMasterdata(masterdata);
                            this.owner.moveletStore.runLinkFunction(poolId, poolGroup, masterdata
                                    .getKey(), read);
                        }
                        break;
                    }
                    case 62: {
                        String delkey;
                        int moveletCount;

                        delkey = Serializer.readNullableString(dataInput);
                        moveletCount = Serializer.readByteValue(dataInput);
                        DownloadBodyReader.checkMoveletCount(moveletCount,
                                62);
                        if (this.owner.debugEnabled) {
                            new StringBuilder("cmd=62(MASTERDATA_DOWNLOAD_DELETE_KEY); key=")
                                    .append(delkey).append(";");
                        }
                        if (updateStore != null) {
                            this.owner.moveletManager.onError();
                            // The key is read as a nullable string, so a null key reaches
                            // deleteKey and the link function unchanged.
                            updateStore.deleteKey(poolId, delkey);
                            this.owner.moveletStore.runLinkFunction(poolId, poolGroup, delkey, read);
                        }
                        break;
                    }
                    case 64: {
                        int moveletCount;

                        moveletCount = Serializer.readByteValue(dataInput);
                        DownloadBodyReader.checkMoveletCount(moveletCount,
                                64);

                        if (updateStore != null) {
                            this.owner.moveletManager.onError();
                            // Command 64 carries no key and removes the whole pool group passed by
                            // the caller; the link function gets a null key.
                            updateStore.deletePoolGroup(poolId, poolGroup);
                            this.owner.moveletStore
                                    .runLinkFunction(poolId, poolGroup, null, read);
                        }
                        break;
                    }
                    default: {
                        throw DownloadBodyReader.unexpectedCommandError(read, 58);
                    }
                }
            } catch (Exception ex) {
                // command read error
                throw new ZenlaroException((short) 109, read, ex);
            }
        }

        // The timestamp only advances when every record was decrypted, so a skipped record leaves
        // the stored timestamp at its previous value.
        if (updateStore != null && !this.missingPassword) {
            // store new sync timestamp
            MasterdataSyncState pgState = updateStore.getSyncState(poolId, poolGroup);
            // A missing state row is created with old timestamp 0; an existing row keeps its old
            // timestamp and takes lastTimestamp as its new value.
            if (pgState == null) {
                pgState = new MasterdataSyncState(poolId, poolGroup, 0L,
                        lastTimestamp, true);
                updateStore.insertSyncState(pgState);
            } else {
                MasterdataSyncState updated = new MasterdataSyncState(
                        pgState, pgState.getOldTimestamp(), lastTimestamp, true);
                updateStore.updateSyncState(updated);
            }
        }

        if (this.missingPassword) {
            this.owner.needsResync = Boolean.FALSE;
        }

        // The commit runs even after skipped records, so the updates and deletions that were
        // applied are kept.
        if (updateStore != null) {
            updateStore.commit();
        }
    }
}
