package com.bridelin.zenlaro.client.context.store;

/**
 * Chunks are keyed by a short id, and writeChunk takes the value before the id.
 */
public interface ChunkStore {

    public void writeChunk(byte[] value, short id) throws Exception;

    public byte[] readChunk(short id) throws Exception;
}
