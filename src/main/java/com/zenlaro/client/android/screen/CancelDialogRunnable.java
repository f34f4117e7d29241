/*
 * Cancels the WaitScreen's current dialog when run; WaitScreen.onStop posts it to the main looper.
 */
package com.zenlaro.client.android.screen;

final class CancelDialogRunnable implements Runnable {
    final WaitScreen owner;

    CancelDialogRunnable(WaitScreen waitScreen) {
        owner = waitScreen;
    }

    @Override
    public final void run() {
        owner.dialog.cancel();
    }
}
