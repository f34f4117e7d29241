/*
 * Mutable row and column pair whose equality compares both coordinates and whose text form looks
 * like [2, 5].
 */
package com.zenlaro.client.android.ui.table;

public final class GridPoint {

    public int row;
    public int column;

    public GridPoint(final int r, final int c) {
        row = r;
        column = c;
    }

    public final String toString() {
        return "[" + row + ", " + column + "]";
    }

    public final boolean equals(final Object obj) {
        return (obj != null) && (obj instanceof GridPoint) && (((GridPoint) obj).row == row) && (((GridPoint) obj).column == column);
    }
}
