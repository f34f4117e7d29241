/*
 * Orders cells by ascending row index when byRow is set and by ascending column index otherwise.
 */
package com.bridelin.zenlaro.client.layout.grid;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.search2.ObjectComparator;

final class CellGroupComparator implements ObjectComparator {

    final CellGroup owner;
    final boolean byRow;

    CellGroupComparator(CellGroup group, boolean byRow) {
        this.owner = group;
        this.byRow = byRow;
    }

    @Override
    public final int compare(Object first, Object second) {
        final ExtendedAnswerGroup left = (ExtendedAnswerGroup) first;
        final ExtendedAnswerGroup right = (ExtendedAnswerGroup) second;
        // A negative result puts first before second; equal indexes compare as 0.
        return byRow ? left.getRowIndex() - right.getRowIndex() : left.getColumnIndex() - right.getColumnIndex();
    }
}
