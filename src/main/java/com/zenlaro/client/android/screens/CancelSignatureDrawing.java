package com.zenlaro.client.android.screens;

/**
 * Cancels the owner's progress dialog if one is present.
 */
final class CancelSignatureDrawing implements Runnable {

    /**
     * A reference to the owning view.
     */
    final LocationCaptureView owner;

    /**
     * @param owner A reference to the owning view.
     */
    CancelSignatureDrawing(final LocationCaptureView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs only when a dialog is set; without this check a run before any dialog exists would
        // throw.
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.cancel();
        }
    }

}
