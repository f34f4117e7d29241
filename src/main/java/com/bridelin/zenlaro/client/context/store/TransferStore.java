package com.bridelin.zenlaro.client.context.store;

import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.ReplySet;

/**
 * Holds PidSet entries plus one ReplySet state. hasReply is the only method that declares no
 * checked exception.
 */
public interface TransferStore {

    public PidSet[] listTransfers() throws Exception;

    public boolean hasReply(PidSet value);

    public void saveReplySet(ReplySet state) throws Exception;

    public ReplySet getReplySet() throws Exception;

    public PidSet[] getReplies(short value) throws Exception;

    public PidSet addReply(PidSet value) throws Exception;
    
    public PidSet[] fetchReplies(short value, long longValue, byte[][] bytes) throws Exception;

    public PidSet[] fetchReplies(long longValue, byte[][] bytes, short value) throws Exception;
    
    public void removeReply(PidSet value) throws Exception;
}
