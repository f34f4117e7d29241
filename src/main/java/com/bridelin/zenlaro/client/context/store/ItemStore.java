package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.d.d.a.records.FlagRecord;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.NamedVersion;
import com.bridelin.filter.FilterClause;
import com.bridelin.filter.ResultOptions;

/**
 * Records are addressed by a long id plus a String asset id. The lifecycle calls open, commit,
 * sync, closeStore and reset sit beside data access, and every method declares Exception.
 */
public interface ItemStore {

    public void open() throws Exception;

    public void commit() throws Exception;

    public void sync() throws Exception;

    public void closeStore() throws Exception;

    public void reset() throws Exception;

    public void put(MasterdataRecord item) throws Exception;

    public MasterdataRecord get(long id, String assetId) throws Exception;

    /**
     * Returns a plain Object, so callers must cast it to whatever the implementation produces for
     * the given clause and options.
     */
    public Object query(long packageId, String key, FilterClause clause, ResultOptions options) throws Exception;

    public void remove(long id, String assetId) throws Exception;

    public void delete(long value, String id) throws Exception;

    public void archive(long id, String idB) throws Exception;
    
    public void removeVersion(NamedVersion version) throws Exception;

    public void putVersion(NamedVersion version) throws Exception;

    public NamedVersion getLabel() throws Exception;
    
    public void putFlag(FlagRecord flag) throws Exception;

    public FlagRecord[] listFlags(boolean value) throws Exception;

    public void removeFlag(FlagRecord value) throws Exception;
    
    public FlagRecord getFlag(long packageId, String value) throws Exception;
}
