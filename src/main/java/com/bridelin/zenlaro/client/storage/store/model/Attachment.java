package com.bridelin.zenlaro.client.storage.store.model;

/**
 * A named blob queued for upload; SyncRequestBuilder sends it between tags 84 and 85.
 */
public final class Attachment {
    public long id;
    public String name;
    public String type;
    public byte[] data;
}
