/*
 * Runnable that refreshes the table for the controller's pending row, then reloads its items, in
 * that order.
 */
package com.zenlaro.client.android.screens;

final class RefreshTableRunnable implements Runnable {
    final DocumentPageController owner;

    RefreshTableRunnable(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.refreshTable(this.owner.pendingRow);
        this.owner.reloadItems();
    }
}
