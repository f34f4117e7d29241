/*
 * Runnable that closes a WebScreenView's progress dialog, but only when the dialog exists and is
 * showing. WebScreenView.release posts it.
 */
package com.zenlaro.client.android.media;

final class DismissTask implements Runnable {
    final WebScreenView screen;

    DismissTask(WebScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (this.screen.progressDialog != null && this.screen.progressDialog.isShowing()) {
            this.screen.progressDialog.dismiss();
        }
    }
}
