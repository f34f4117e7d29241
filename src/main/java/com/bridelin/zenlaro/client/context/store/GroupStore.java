package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.ErrorRecord;

/**
 * Groups are ErrorRecord records, and removeGroup takes a long while the other methods take
 * records.
 */
public interface GroupStore {

    public void removeGroup(long value) throws Exception;

    public void add(ErrorRecord group) throws Exception;

    public ErrorRecord[] getGroups() throws Exception;

    public ErrorRecord[] getRoots() throws Exception;

    public ErrorRecord[] findSimilar(ErrorRecord parent) throws Exception;

    public void remove(ErrorRecord value) throws Exception;
}
