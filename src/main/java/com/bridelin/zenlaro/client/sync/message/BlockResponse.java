package com.bridelin.zenlaro.client.sync.message;

import com.bridelin.zenlaro.client.question.reply.Movelet;

/**
 * @see Movelet
 */
public final class BlockResponse extends Movelet {

    /**
     * Initialize a new <code>BlockResponse</code>
     */
    public BlockResponse() {
    }

    /**
     * Copy an existing <code>Movelet</code>
     * 
     * @param movelet movelet to copy
     */
    public BlockResponse(final Movelet movelet) {
        super(movelet);
    }

    /**
     * Initialize a new <code>BlockResponse</code> with specified attributes
     */
    public BlockResponse(final int muid, final int answerCount, final byte[] answerDefSet,
                         final byte flag, final byte[] data) {
        // answerCount is stored as matchCount and answerDefSet as key; all arrays are kept by
        // reference.
        this.muid = muid;
        this.matchCount = answerCount;
        this.key = answerDefSet;
        this.flag = flag;
        this.data = data;
    }
}
