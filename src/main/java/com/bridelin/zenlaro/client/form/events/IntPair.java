/*
 * Immutable pair of ints; anId is stored as first and anId2 as second.
 */
package com.bridelin.zenlaro.client.form.events;

public final class IntPair {
    public final  int first;
    public final int second;

    public IntPair(final int anId, final int anId2) {
        this.first = anId;
        this.second = anId2;
    }
}
