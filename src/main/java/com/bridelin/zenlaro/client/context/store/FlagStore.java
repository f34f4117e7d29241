package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.bridelin.zenlaro.client.d.d.a.records.FlagRecord;

/**
 * Flags are keyed by int. setFlag sets an explicit value, while flag takes only the key, and
 * getFlag returns a FlagRecord.
 */
public interface FlagStore {

    public void setFlag(int key, boolean value) throws Exception;

    public boolean isFlagged(int key) throws Exception;

    public void flag(int value) throws Exception;

    public void remove(int value) throws Exception;

    public void clear() throws Exception;

    public void resetFlags() throws Exception;

    public int countFlags() throws Exception;

    public FlagRecord getFlag(int key) throws Exception;

    public void setData(int value, byte[] longValue) throws Exception;
    
    public void addFlagged(FlaggedMovelet value) throws Exception;
}
