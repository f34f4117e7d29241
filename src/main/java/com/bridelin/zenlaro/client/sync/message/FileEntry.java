package com.bridelin.zenlaro.client.sync.message;

import com.bridelin.zenlaro.client.question.reply.VariableRecord;

public final class FileEntry extends VariableRecord {

    /**
     * Constructs an empty record
     */
    public FileEntry() {
    }

    /**
     * Constructs a record with the given attributes
     */
    public FileEntry(final String name, final short type, final long chksum, final byte[] data) {
        this.name = name;
        this.type = type;
        // The chksum argument is stored in the inherited timestamp field, so readers of timestamp
        // get this value.
        this.timestamp = chksum;
        this.value = data;
    }
}
