package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.context.store.model.StoredBlob;

public interface EntryStore {

    /**
     * put returns a StoredBlob while add returns nothing, and lookups use a String id.
     */
    public StoredBlob put(StoredBlob entry) throws Exception;

    public StoredBlob get(String id) throws Exception;

    public void clearEntries() throws Exception;

    public void remove(StoredBlob container) throws Exception;

    public void add(StoredBlob entry) throws Exception;
}
