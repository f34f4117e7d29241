/*
 * Holds a column's index, span and text in final fields that the constructor sets once.
 */
package com.zenlaro.client.android.ui.table;

public final class ColumnInfo {

    public final int index;
    public final int span;
    public final String text;

    public ColumnInfo(final int colIndex, final int colSpan, final String colText) {
        index = colIndex;
        span = colSpan;
        text = colText;
    }
}
