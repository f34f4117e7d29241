package com.zenlaro.client.android.screens;

/**
 * Applies a pending selection later. A negative pendingIndex means there is nothing pending, so
 * nothing is done.
 */
final class DelayedSelectionRunnable implements Runnable {

    final SelectionScreenView owner;

    DelayedSelectionRunnable(SelectionScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.pendingIndex >= 0) {
            // onPosition is bracketed by beginSelection and endSelection.
            SelectionScreenView.beginSelection(this.owner);
            this.owner.onPosition(this.owner.pendingIndex);
            SelectionScreenView.endSelection(this.owner);
        }
    }
}
