package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.context.store.model.StoredReplySet;

/**
 * Holds PidSet entries plus one StoredReplySet state. contains is the only method that declares no
 * checked exception.
 */
public interface TransferStore {

    public PidSet[] listTransfers() throws Exception;

    public boolean contains(PidSet value);

    public void setState(StoredReplySet state) throws Exception;

    public StoredReplySet currentState() throws Exception;

    public PidSet[] listBy(short value) throws Exception;

    public PidSet save(PidSet value) throws Exception;
    
    public PidSet[] listFor(short value, long longValue, byte[][] bytes) throws Exception;

    public PidSet[] findMatches(long longValue, byte[][] bytes, short value) throws Exception;
    
    public void remove(PidSet value) throws Exception;
}
