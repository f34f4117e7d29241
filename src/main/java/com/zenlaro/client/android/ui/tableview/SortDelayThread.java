/*
 * Background thread that waits until the table stops scrolling, polling every 100 ms, then hands
 * the filtering work back to the UI thread through view.post.
 */
package com.zenlaro.client.android.ui.tableview;

import android.support.v7.widget.RecyclerView;

final class SortDelayThread extends Thread {

    final TableView view;

    SortDelayThread(final TableView view) {
        super();
        this.view = view;
    }

    @Override
    public final void run() {
        while (view.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // continue
            }
        }
        // back to UI-Thread
        view.post(new SortRunnable(this));
    }
}
