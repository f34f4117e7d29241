package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.StoredVariable;

/**
 * Holds StoredVariable objects that are read and removed by a String id and listed by label
 * prefix.
 */
public interface ObjectStore {

    public void put(StoredVariable container) throws Exception;

    public String[] keysWithPrefix(String label) throws Exception;

    public StoredVariable get(String id) throws Exception;

    public void remove(String id) throws Exception;
}
