package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.CacheIndex;
import com.bridelin.zenlaro.client.d.d.a.records.TaggedLong;

/**
 * The header is read and replaced as one CacheIndex, and documents are addressed by a long pool id
 * plus a String document id.
 */
public interface StoreSession {

    public CacheIndex getHeader() throws Exception;

    public void updateHeader(CacheIndex value) throws Exception;

    public void putRecord(final Object value) throws Exception;

    public void writeChunk(Object id, long offset, byte[] data) throws Exception;

    public Object openEntry(long poolId, String id, String extension) throws Exception;

    public String loadChunk(long poolId, String id) throws Exception;

    public TaggedLong[] listChunks(long id) throws Exception;

    public long getEntrySize(long id, String assetId) throws Exception;

    public void clear() throws Exception;

    public void deleteAll(long id) throws Exception;

    public void deleteEntry(long id, String assetId) throws Exception;
    
    public String getPath();

    public boolean renameEntry(long id, String assetId, String newId) throws Exception;
}
