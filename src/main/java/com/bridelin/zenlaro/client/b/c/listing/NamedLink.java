package com.bridelin.zenlaro.client.b.c.listing;

/**
 * Links a movelet id to a timestamp key and the value name its link function listens for (blank
 * for any); none of them changes after construction.
 */
public final class NamedLink {
    final int id;
    final Long timestamp;
    final String name;

    public NamedLink(int id, Long timestamp, String name) {
        this.id = id;
        this.timestamp = timestamp;
        this.name = name;
    }
}
