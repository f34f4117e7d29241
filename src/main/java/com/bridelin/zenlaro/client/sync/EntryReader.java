/*
 * Streams one document entry from the download into a temporary "$"-prefixed entry of the store
 * session and, once the stream ends cleanly, swaps it in for the real entry. read parses the entry
 * header, then copies length-prefixed byte runs into the temporary entry while position and
 * remaining track progress. The owner supplies the store session, the byte counter, the reply
 * tracker that receives the reached offset, and the dependent-function hook run at the end.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.serial.Serializer;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads a document entry from the download stream and writes it in chunks.
 */
public final class EntryReader {
    /**
     * Owning {@link DownloadBodyReader}.
     */
    final DownloadBodyReader owner;
    /**
     * Number of bytes still to be downloaded.
     */
    long remaining;
    /**
     * Write offset in the entry.
     */
    long position;
    /**
     * Length of the last chunk read.
     */
    int chunkLength;

    /**
     * @param owner owning {@link DownloadBodyReader}
     */
    EntryReader(final DownloadBodyReader owner) {
        this.owner = owner;
    }

    /**
     * @param dataInput {@link DataInput}
     * @throws IOException On I/O error
     */
    public final void read(final DataInput dataInput) throws IOException {
        // Header fields are read in a fixed order: pool ID, key, message, total size, then the
        // start offset and the byte count still expected.
        long poolId = Serializer.readVarLong(dataInput);
        String key = Serializer.readNullableString(dataInput);
        String message = Serializer.readString(dataInput);
        long totalSize = Serializer.readVarLong(dataInput);
        this.position = Serializer.readVarLong(dataInput);
        this.remaining = Serializer.readVarLong(dataInput);
        StoreSession storeSession = this.owner.dataAccess.groups();
        // An offset of zero or less means a fresh download, so any leftover temporary entry is
        // removed first; a positive offset resumes writing into the existing temporary entry.
        if (this.position <= 0) {
            try {
                storeSession.deleteEntry(poolId, "$" + key);
            } catch (Exception ex) {
                throw new ZenlaroException((short) 113,
                        "Error on deleting document entry with poolId=" + poolId + "/key=" + key, ex, (byte) 3, null, null, new Long(poolId));
            }
        }

        Object histRef = null;
        try { // open the temporary "$" entry
            String tempKey = "$" + key;
            new Long(remaining);
            histRef = storeSession.openEntry(poolId, tempKey, message);
        } catch (Exception ex) {
            throw new ZenlaroException((short) 113, poolId + "/" + key + "/" + position + "/" + remaining, ex, (byte) 3, null, null, new Long(poolId));
        }

        try {
            int answerLength;
            int numMessages;
            byte[] byteArray = null;

            // Each run is prefixed by its byte count; a negative count ends the entry, and a zero
            // count reads nothing and moves on to the next prefix.
            while ((numMessages = Serializer.readVarInt(dataInput)) >= 0) {
                while (numMessages > 0) {
                    // Runs are copied in slices of at most 524288 bytes, e.g. a 1,200,000-byte run
                    // becomes slices of 524288, 524288 and 151424 bytes; the buffer is passed back
                    // to the serializer on each slice.
                    answerLength = Math.min(numMessages, 524288);

                    byteArray = Serializer.readBytesInto(dataInput,
                            byteArray, answerLength);
                    try {
                        this.chunkLength = byteArray.length;
                        this.owner.moveletManager.addBytes(this.chunkLength);
                        storeSession.writeChunk(histRef, this.position, byteArray);
                        // Offset and remaining count move only after the chunk is written, so
                        // after a failure they describe the last stored byte.
                        this.position += this.chunkLength;
                        this.remaining -= this.chunkLength;
                    } catch (Exception ex) {
                        throw new ZenlaroException((short) 113, poolId + "/" + key + "/" + position + "/" + remaining, ex, (byte) 3, null, null, new Long(poolId));
                    }

                    numMessages -= answerLength;
                }
            }
            DownloadBodyReader.checkMoveletCount(Serializer.readByteValue(dataInput), 68);
        } catch (Throwable throwable) {
            // On any failure, including the trailing count check, the temporary entry is still
            // handed to putRecord and the reached offset is reported when a total size was sent;
            // if this cleanup itself fails, its error is thrown instead of the original.
            try {
                storeSession.putRecord(histRef);
                if (totalSize >= 0) {
                    this.owner.replyTracker.addEntry(poolId, totalSize, this.position);
                }
            } catch (Exception ex) {
                throw new ZenlaroException((short) 113, poolId + "/" + key + "/" + position + "/" + remaining, ex, (byte) 3, null, null, new Long(poolId));
            }
            throw throwable;
        }
        try {
            storeSession.putRecord(histRef);
            // The temporary entry replaces the real one when bytes were written or when the store
            // reports a size of zero or less for the real entry.
            if (this.position > 0 || storeSession.getEntrySize(poolId, key) <= 0) {
                // replace the entry by the downloaded temporary "$" entry
                storeSession.deleteEntry(poolId, key);
                // A failed rename is raised as IllegalStateException, which the surrounding catch
                // turns into error 113.
                if (!storeSession.renameEntry(poolId, "$" + key, key)) {
                    throw new IllegalStateException();
                }
            }
            // After success a non-negative total size is reported one higher with offset zero,
            // e.g. a total of 5 becomes addEntry(poolId, 6, 0).
            if (totalSize >= 0) {
                this.position = 0;
                totalSize++;
            }
            if (totalSize >= 0) {
                this.owner.replyTracker.addEntry(poolId, totalSize, this.position);
            }
        } catch (Exception ex) {
            throw new ZenlaroException((short) 113, poolId + "/" + key + "/" + position + "/" + remaining, ex, (byte) 3, null, null, new Long(poolId));
        }
        this.owner.moveletStore.runDependentFunction(poolId, key, 68);
    }
}
