package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.MasterdataBucket;

public interface BucketStore {

    /**
     * Buckets are addressed by a long plus a String asset id, and listKeys returns whole buckets.
     */
    public void set(long id, String assetId, long longValue) throws Exception;

    public MasterdataBucket get(long value, String assetId) throws Exception;

    public void put(MasterdataBucket volume) throws Exception;

    public MasterdataBucket[] listKeys() throws Exception;
}
