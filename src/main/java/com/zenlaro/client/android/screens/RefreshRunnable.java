/*
 * Runnable that asks the controller to update its grid view when run.
 */
package com.zenlaro.client.android.screens;

final class RefreshRunnable implements Runnable {
    final DocumentPageController owner;

    RefreshRunnable(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.updateGridView();
    }
}
