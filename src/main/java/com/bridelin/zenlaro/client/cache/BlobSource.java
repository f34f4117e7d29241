/*
 * Reads raw blob bytes by short id and lists the ids that exist.
 */
package com.bridelin.zenlaro.client.cache;

public interface BlobSource {
    byte[] readBlob(short blobId) throws Exception;

    short[] getBlobIds();
}
