/*
 * Pairs an integer id with a boxed timestamp that may be null.
 */
package com.bridelin.zenlaro.client.b.c.listing;

public final class IdTimestampPair {
    final int id;
    final Long timestamp;

    public IdTimestampPair(int id, Long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }
}
