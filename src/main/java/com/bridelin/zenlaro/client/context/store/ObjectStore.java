/*
 * Declares a store of StoredVariable entries that are stored, found or acknowledged by String id,
 * and whose names are listed by label.
 */
package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.StoredVariable;

public interface ObjectStore {

    public void store(StoredVariable container) throws Exception;

    public String[] listNames(String label) throws Exception;

    public StoredVariable find(String id) throws Exception;

    public void acknowledge(String id) throws Exception;
}
