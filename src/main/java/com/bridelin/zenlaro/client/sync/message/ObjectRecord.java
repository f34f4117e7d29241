/*
 * Extends ErrorRecord with readFields, which fills the inherited fields from a DataInput in a
 * fixed order: time, message uid, code, message, error class and severity, then the innerTrace and
 * errorTrace string slots. The number of trace strings read equals the lengths of those inherited
 * arrays, so the arrays must exist before the call and the stream must hold exactly that many
 * entries for each.
 */
package com.bridelin.zenlaro.client.sync.message;

import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.question.reply.ErrorRecord;

import java.io.DataInput;
import java.io.IOException;

public final class ObjectRecord extends ErrorRecord {
    private final boolean initialized;

    /**
     * Initialize a new <code>ObjectRecord</code>
     */
    public ObjectRecord() {
        this.initialized = true;
    }

    public void readFields(final DataInput input) throws IOException {
        this.time = Serializer.readVarLong(input);
        this.messageUid = Serializer.readVarInt(input);
        this.code = Serializer.readVarShort(input);
        this.message = Serializer.readNullableString(input);
        this.errorClass = Serializer.readNullableString(input);
        this.severity = Serializer.readByte(input);
        
        for(int i = 0; i < innerTrace.length; ++i)
                innerTrace[i] = Serializer.readNullableString(input);
        
        for(int i = 0; i < errorTrace.length; ++i)
                errorTrace[i] = Serializer.readNullableString(input);
    }
}
