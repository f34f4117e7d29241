/*
 * Declares a store of MasterdataBucket entries that are added, listed, found by a long and asset
 * id, and removed using a further long.
 */
package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.MasterdataBucket;

public interface KeyStore {

    public void removeBucket(long id, String assetId, long longValue) throws Exception;

    public MasterdataBucket findBucket(long value, String assetId) throws Exception;

    public void addBucket(MasterdataBucket volume) throws Exception;

    public MasterdataBucket[] listKeys() throws Exception;
}
