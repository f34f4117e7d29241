/*
 * Holds one error entry as public fields, with two trace arrays of 16 slots each. toString renders
 * it as a tagged text line, printing every field and then both traces in braces separated by
 * semicolons. toRecord converts it into the model ErrorRecord.
 */
package com.bridelin.zenlaro.client.question.reply;

public class ErrorRecord {
    public long time;
    public short code = 0;
    public String message = "";
    public String errorClass = "";
    /**
     * Both traces start as 16 null slots, and toString prints the unfilled ones as null.
     */
    public String[] innerTrace = new String[16];
    public String[] errorTrace = new String[16];
    protected int reservedA = 0;
    protected int reservedB = 0;
    public byte severity = 0;
    public int messageUid = 0;
    protected long moduleId = 0L;
    protected long documentId = 0L;

    public ErrorRecord() {
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("errorRecord=[");
        buffer.append(" ").append("TIME=").append(this.time).append(';');
        buffer.append(' ').append("CODE=").append(this.code).append(';');
        buffer.append(' ').append("EMSG=").append(this.message).append(';');
        buffer.append(' ').append("ECLS=").append(this.errorClass).append(';');
        buffer.append(' ').append("SEVE=").append(this.severity).append(';');
        buffer.append(' ').append("MUID=").append(this.messageUid).append(';');
        buffer.append(' ').append("MDID=").append(this.moduleId).append(';');
        buffer.append(' ').append("DOCID=").append(this.documentId).append(';');
        buffer.append(' ').append("ETRC=");
        // Index 0 is printed before the loop so that separators fall only between slots. The
        // arrays must be non-null with at least one slot; 16 slots yield 15 semicolons inside the
        // braces.
        buffer.append('{').append(this.errorTrace[0]);

        int index;
        for(index = 1; index < this.errorTrace.length; ++index) {
            buffer.append(';').append(this.errorTrace[index]);
        }

        buffer.append('}').append(';');
        buffer.append(' ').append("ITRC=");
        buffer.append('{').append(this.innerTrace[0]);

        for(index = 1; index < this.innerTrace.length; ++index) {
            buffer.append(';').append(this.innerTrace[index]);
        }

        buffer.append('}').append(';');
        buffer.append(']');
        return buffer.toString();
    }

    /**
     * Hands the trace arrays themselves, not copies, to the model constructor, along with the
     * protected reserved and id fields.
     */
    public final com.bridelin.zenlaro.client.model.ErrorRecord toRecord() {
        return new com.bridelin.zenlaro.client.model.ErrorRecord(this.time, this.code, this.message, this.errorClass, this.innerTrace, this.errorTrace, this.reservedA, this.reservedB, this.severity, this.messageUid, this.moduleId, this.documentId);
    }
}
