/*
 * Copies the RecyclerView's scroll state into TableView.scrollState on every change;
 * SortDelayThread polls that field and waits for SCROLL_STATE_IDLE before filtering.
 */
package com.zenlaro.client.android.ui.tableview;

import android.support.v7.widget.RecyclerView;

final class TableScrollListener extends RecyclerView.OnScrollListener {

    final TableView view;

    TableScrollListener(final TableView view) {
        super();
        this.view = view;
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        view.scrollState = newState;
    }
}
