/*
 * Immutable record of a complex index, a short answer id and a client key, with a readable
 * toString.
 */
package com.bridelin.zenlaro.client.form.events;

public final class FocusChangeData {
    public final int    complexIndex;
    public final short  answerId;
    public final String clientKey;

    public FocusChangeData(final int complexIndex,
                           final short answerId,
                           final String clientKey) {

        this.complexIndex = complexIndex;
        this.answerId = answerId;
        this.clientKey = clientKey;
    }

    /* *
     * Returns a string representation of the this FocusChangeData object.
     */
    @Override
	public final String toString() {

        final StringBuffer stringBuffer = new StringBuffer();

        // Output looks like "FocusChangeData=[ complexIndex=3; answerId=7; clientKey=abc]"; a null
        // clientKey prints as "null".
        stringBuffer.append("FocusChangeData=[ complexIndex=").append(this.complexIndex);
        stringBuffer.append("; answerId=").append(this.answerId);
        stringBuffer.append("; clientKey=").append(this.clientKey);
        stringBuffer.append(']');

        return stringBuffer.toString();
    }
}
