/*
 * Immutable pairing of an int index with an arbitrary Object value.
 */
package com.bridelin.zenlaro.client.form.events;

public final class IndexedValue {
    public final int    index;
    public final Object value;

    public IndexedValue(final int index, final Object value) {
        this.index = index;
        this.value = value;
    }
}
