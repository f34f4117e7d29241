package com.zenlaro.client.android.screens;

/**
 * Shows the position captured at construction when the runnable executes.
 */
final class ShowPositionRunnable implements Runnable {
    final TableScreenView owner;
    final int position;

    ShowPositionRunnable(TableScreenView owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        this.owner.showPosition(this.position);
    }
}
