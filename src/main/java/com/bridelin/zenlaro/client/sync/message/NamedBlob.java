package com.bridelin.zenlaro.client.sync.message;

import com.bridelin.zenlaro.client.question.reply.Variable;

public final class NamedBlob extends Variable {

    /**
     * @param name  name of the entry
     * @param value entry value
     */
    public NamedBlob(final String name, final byte[] value) {
        // Both references are stored as given, so later changes to the caller's array show up in
        // this entry.
        this.name = name;
        this.value = value;
    }
}
