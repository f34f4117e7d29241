/*
 * Runnable that dismisses the controller's dialog if it is showing and, when the controller has a
 * container, resets its active view.
 */
package com.zenlaro.client.android.screens;

final class DismissDialogRunnable implements Runnable {
    final DocumentPageController owner;

    DismissDialogRunnable(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.dismiss();
        }

        if (this.owner.container != null) {
            this.owner.resetActiveView();
        }

    }
}
