/*
 * Pairs a row's data index with its adapter position; only dataIdx is readable from outside, and
 * toString prints both values.
 */
package com.zenlaro.client.android.ui.table;

public final class DataIndex {

    public final int dataIdx;
    private final int position;

    public DataIndex(final int dataIndex, final int rowPosition) {
        dataIdx = dataIndex;
        position = rowPosition;
    }

    public final String toString() {
        return "DataIdx:" + dataIdx + " Position:" + position;
    }
}
