/*
 * Collects the cells that share one primary index, keyed by their secondary index, and orders them
 * when sortCells is called. Groups compare by that primary index, so a list of them can be sorted
 * into row order.
 */
package com.bridelin.zenlaro.client.layout.grid;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.zenlaro.client.search2.QuickSorter;

import java.util.Enumeration;
import java.util.Hashtable;

public final class CellGroup implements Orderable {

    /**
     * Null until sortCells runs.
     */
    ExtendedAnswerGroup[] cells;
    final Hashtable entries;
    private final int order;

    public CellGroup(Hashtable hashtable, int keyValue) {
        this.entries = hashtable;
        this.order = keyValue;
    }

    @Override
    public final int compareTo2(Object other) {
        return this.order - ( (CellGroup) other).order;
    }

    public final void sortCells(boolean byRow) {
        cells = new ExtendedAnswerGroup[entries.size()];
        // Hashtable order is arbitrary, so the copied cells are sorted afterwards.
        final Enumeration enumeration = entries.elements();
        int index = 0;
        while (enumeration.hasMoreElements()) {
            cells[index] = (ExtendedAnswerGroup) enumeration.nextElement();
            index++;
        }
        QuickSorter.sort(cells, new CellGroupComparator(this, byRow));
    }

}
