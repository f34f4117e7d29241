/*
 * Runnable that asks the controller to refresh its model when run.
 */
package com.zenlaro.client.android.screens;

final class UpdateRunnable implements Runnable {
    final DocumentPageController owner;

    UpdateRunnable(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.refreshModel();
    }
}
