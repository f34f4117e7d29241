/*
 * Subclass of ReplySet whose only constructor passes all nine values unchanged and in the same
 * order to the superclass, adding no fields or behavior.
 */
package com.bridelin.zenlaro.client.sync.message;

import com.bridelin.zenlaro.client.question.reply.ReplySet;

/**
 * @see ReplySet
 */
public final class HeaderRecord extends ReplySet {

    /**
     * Initialize a new <code>HeaderRecord</code> with specified attributes
     */
    public HeaderRecord(int matchCount, int messageCount, short uniqueId, short partCount, short sequenceNumber, short totalCount, short resetCount, byte flags, byte[] data) {
        super(matchCount, messageCount, uniqueId, partCount, sequenceNumber, totalCount, resetCount, flags, data);
    }
}
