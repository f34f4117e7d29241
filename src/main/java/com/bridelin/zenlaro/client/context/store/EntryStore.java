package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.NamedBlob;

public interface EntryStore {

    /**
     * insertEntry returns a NamedBlob while updateEntry returns nothing, and lookups use a String id.
     */
    public NamedBlob insertEntry(NamedBlob entry) throws Exception;

    public NamedBlob loadEntry(String id) throws Exception;

    public void clearEntries() throws Exception;

    public void deleteEntry(NamedBlob container) throws Exception;

    public void updateEntry(NamedBlob entry) throws Exception;
}
