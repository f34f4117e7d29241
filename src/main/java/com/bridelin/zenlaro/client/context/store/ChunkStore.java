package com.bridelin.zenlaro.client.context.store;

/**
 * Chunks are keyed by a short id, and writeIcon takes the value before the id.
 */
public interface ChunkStore {

    public void writeIcon(byte[] value, short id) throws Exception;

    public byte[] readIcon(short id) throws Exception;
}
