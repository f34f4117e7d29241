package com.zenlaro.client.android.screens;

/**
 * Applies a pending selection later. A negative lastScrollIndex means there is nothing pending, so
 * nothing is done.
 */
final class DelayedSelectionRunnable implements Runnable {

    final MultiTextScreenView owner;

    DelayedSelectionRunnable(MultiTextScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.lastScrollIndex >= 0) {
            // onPosition is bracketed by setting and clearing _shouldFocus.
            this.owner._shouldFocus = true;
            this.owner.onPosition(this.owner.lastScrollIndex);
            this.owner._shouldFocus = false;
        }
    }
}
