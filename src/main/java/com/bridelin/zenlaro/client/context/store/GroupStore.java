package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.context.store.model.StoredError;

/**
 * Groups are StoredError records, and removeGroup takes a long while the other methods take
 * records.
 */
public interface GroupStore {

    public void removeGroup(long value) throws Exception;

    public void addGroup(StoredError group) throws Exception;

    public StoredError[] getGroups() throws Exception;

    public StoredError[] getRoots() throws Exception;

    public StoredError[] getChildren(StoredError parent) throws Exception;

    public void updateGroup(StoredError value) throws Exception;
}
