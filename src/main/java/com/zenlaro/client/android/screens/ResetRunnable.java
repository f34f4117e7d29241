/*
 * Runnable that selects the owner's targetRowIdx row, read when it runs, and then reloads the
 * table rows.
 */
package com.zenlaro.client.android.screens;

final class ResetRunnable implements Runnable {
    final TableScreenView owner;

    ResetRunnable(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.selectRow(this.owner.targetRowIdx);
        this.owner.reloadRows();
    }
}
