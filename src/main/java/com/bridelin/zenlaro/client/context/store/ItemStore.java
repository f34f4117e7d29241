/*
 * Declares storage for master data: MasterdataRecord items that are stored, read, queried and
 * deleted, one NamedVersion record that is added, updated or read with no key, and
 * MasterdataSyncState entries that are inserted, updated, looked up by package id and a String, or
 * listed with getPending. queryRecords combines a package id and key with a FilterClause and
 * ResultOptions.
 */
package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.data.store.model.MasterdataSyncState;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.NamedVersion;
import com.bridelin.filter.FilterClause;
import com.bridelin.filter.ResultOptions;

/**
 * Records are addressed by a long id plus a String asset id. The lifecycle calls begin, commit,
 * rollback, closeStore and reset sit beside data access, and every method declares Exception.
 */
public interface ItemStore {

    public void begin() throws Exception;

    public void commit() throws Exception;

    public void rollback() throws Exception;

    public void closeStore() throws Exception;

    public void reset() throws Exception;

    public void putMasterdata(MasterdataRecord item) throws Exception;

    public MasterdataRecord readRecord(long id, String assetId) throws Exception;

    /**
     * Returns a plain Object, so callers must know the runtime type the implementation produces.
     */
    public Object queryRecords(long packageId, String key, FilterClause clause, ResultOptions options) throws Exception;

    public void deleteKey(long id, String assetId) throws Exception;

    public void deletePoolGroup(long value, String id) throws Exception;

    public void deleteAck(long id, String idB) throws Exception;
    
    public void updateVersionRecord(NamedVersion version) throws Exception;

    public void addVersionRecord(NamedVersion version) throws Exception;

    public NamedVersion getVersionRecord() throws Exception;
    
    public void insertSyncState(MasterdataSyncState state) throws Exception;

    public MasterdataSyncState[] getPending(boolean value) throws Exception;

    public void updateSyncState(MasterdataSyncState state) throws Exception;
    
    public MasterdataSyncState getSyncState(long packageId, String value) throws Exception;
}
