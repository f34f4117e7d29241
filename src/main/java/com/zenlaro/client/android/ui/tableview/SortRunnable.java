/*
 * Runs on the UI thread once scrolling has stopped: collects each column's search text and applies
 * it through the sorter to the table's cached cell values.
 */
package com.zenlaro.client.android.ui.tableview;

import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;

final class SortRunnable implements Runnable {

    final SortDelayThread thread;

    SortRunnable(final SortDelayThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        final TableView view = thread.view;
        final String[] filterValues = new String[view.columnCount];
        for (int i = 0; i < view.columnCount; i++) {
            // Columns without a SearchEditText, such as the empty placeholder layouts, leave a
            // null entry in filterValues.
            if (view.cellViews[i] != null && view.cellViews[i] instanceof SearchEditText) {
                filterValues[i] = ((SearchEditText) view.cellViews[i]).getSearchValue();
            }
        }
        view.sorter.applyFilter(filterValues, view.cellValues);
        view.adapter.a.a();
    }
}
