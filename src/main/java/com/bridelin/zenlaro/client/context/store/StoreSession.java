package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.CacheIndex;
import com.bridelin.zenlaro.client.d.d.a.records.TaggedLong;

/**
 * The header is read and replaced as one CacheIndex, and chunks are addressed by a long id plus a
 * String asset id.
 */
public interface StoreSession {

    public CacheIndex getHeader() throws Exception;

    public void setHeader(CacheIndex value) throws Exception;

    public void putRecord(final Object value) throws Exception;

    public void putChunk(Object id, long version, byte[] data) throws Exception;

    public Object loadRecord(long version, String id, String value) throws Exception;

    public String loadChunk(long version, String id) throws Exception;

    public TaggedLong[] listChunks(long id) throws Exception;

    public long chunkSize(long id, String assetId) throws Exception;

    public void clear() throws Exception;

    public void deleteChunk(long id) throws Exception;

    public boolean hasRecord(long id, String assetId, String pkg) throws Exception;
    
    public String getPath();

    public void renameChunk(long id, String assetId) throws Exception;
}
