/*
 * Runnable that passes its stored array of lines to the owner table screen's setItems when it
 * runs.
 */
package com.zenlaro.client.android.screens;

final class LinesRunnable implements Runnable {
    final TableScreenView owner;
    final String[] lines;

    LinesRunnable(TableScreenView owner, String[] lines) {
        this.owner = owner;
        this.lines = lines;
    }

    @Override
    public final void run() {
        this.owner.setItems(this.lines);
    }
}
