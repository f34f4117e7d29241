package com.zenlaro.client.android.screens;

/**
 * Posted on release: closes a dialog still open for a capture whose result is dropped, and forgets
 * the fetched position.
 */
final class ResetLocationTask implements Runnable {

    final LocationCaptureView owner;

    ResetLocationTask(LocationCaptureView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.progressDialog != null) {
            owner.progressDialog.cancel();
            owner.progressDialog = null;
        }
        owner.location = null;
    }
}
