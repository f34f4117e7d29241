/*
 * Pairs a name with a raw byte value. toString renders the name and a summary of the value, and
 * toRecord converts the pair into the model NamedBlob.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.zenlaro.client.model.NamedBlob;
import com.bridelin.util.StringUtils2;

public class Variable {
    public String name;
    public byte[] value;

    public Variable() {
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("melvar=[");
        buffer.append(" VNAM=").append(this.name);
        buffer.append("; VVAL=").append(StringUtils2.byteArrayLengthString(this.value));
        buffer.append(']');
        return buffer.toString();
    }

    public final NamedBlob toRecord() {
        return new NamedBlob(this.name, this.value);
    }
}
