package com.bridelin.zenlaro.client.storage.store;

import com.bridelin.zenlaro.client.storage.store.model.Attachment;

import java.util.Vector;

/**
 * Attachments waiting for the next sync request, oldest first.
 */
public final class AttachmentQueue {
    private final Vector items = new Vector();

    public final Attachment[] getAll() {
        synchronized (this.items) {
            final Attachment[] all = new Attachment[this.items.size()];
            this.items.copyInto(all);
            return all;
        }
    }
}
