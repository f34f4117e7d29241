package com.zenlaro.client.android.screens;

/**
 * Posted by the capture thread so the progress dialog is closed on the UI thread.
 */
final class HideProgressTask implements Runnable {

    final LocationCaptureView owner;

    HideProgressTask(LocationCaptureView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.progressDialog != null) {
            owner.progressDialog.cancel();
            owner.progressDialog = null;
        }
    }
}
