package com.zenlaro.client.android.screens;

import android.os.Handler;
import android.os.Message;

/**
 * A handler that clears the signature screen and releases its bitmaps.
 */
final class SignatureViewHandler extends Handler {

    /**
     * A reference to the outer view.
     */
    final SignatureScreenView view;

    /**
     * @param view A reference to the outer view.
     */
    SignatureViewHandler(final SignatureScreenView view) {
        this.view = view;
    }

    /**
     * Clears the children without requesting a layout pass, then releases bitmaps; signatureBitmap
     * is nulled so later null checks see none.
     */
    @Override
    public void handleMessage(final Message message) {
        // Remove all child views.
        this.view.removeAllViewsInLayout();

        // Recycle the bitmaps.
        if (this.view.signatureBitmap != null) {
            this.view.signatureBitmap.recycle();
            this.view.signatureBitmap = null;
        }

        if (this.view.signatureView != null) {
            // The signature view keeps its reference here; only its bitmaps are released.
            this.view.signatureView.recycleBitmaps();
        }

        super.handleMessage(message);
    }

}
