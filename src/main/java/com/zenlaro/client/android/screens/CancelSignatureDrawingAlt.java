package com.zenlaro.client.android.screens;

/**
 * Cancels the owner's progress dialog if one is present.
 */
final class CancelSignatureDrawingAlt implements Runnable {

    /**
     * A reference to the owning view.
     */
    final LocationCaptureView owner;

    /**
     * @param owner A reference to the owning view.
     */
    CancelSignatureDrawingAlt(final LocationCaptureView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Same guard as CancelSignatureDrawing: cancel only when a dialog is present, otherwise do
        // nothing.
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.cancel();
        }
    }

}
