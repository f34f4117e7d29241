/*
 * Runnable that commits the value focused in the owner's table, and does nothing while that table
 * is still null.
 */
package com.zenlaro.client.android.screens;

final class CloseRunnable implements Runnable {
    final TableScreenView owner;

    CloseRunnable(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.table != null) {
            this.owner.table.commitFocusedValue();
        }
    }
}
