/*
 * Scroll listener that stores each RecyclerView scroll state in the owner's asyncDepth, which is 0
 * only at SCROLL_STATE_IDLE; LoadWaitThread waits on that value.
 */
package com.zenlaro.client.android.screens;

import android.support.v7.widget.RecyclerView;

final class ScrollStateListener extends RecyclerView.OnScrollListener {
    final TableScreenView owner;

    ScrollStateListener(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.owner.asyncDepth = newState;
    }
}
