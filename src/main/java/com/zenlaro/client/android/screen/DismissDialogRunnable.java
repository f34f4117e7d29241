/*
 * Dismisses the ScreenManager's validation dialog if there is one and clears the field; with no
 * dialog it does nothing.
 */
package com.zenlaro.client.android.screen;

final class DismissDialogRunnable implements Runnable {
    final ScreenManager owner;

    DismissDialogRunnable(ScreenManager screenManager) {
        this.owner = screenManager;
    }

    @Override
    public final void run() {
        if (owner.commonsHelper != null) {
            owner.commonsHelper.dismiss();
            owner.commonsHelper = null;
        }
    }
}
