/*
 * Task that PdfScreenView.release posts: it dismisses a showing progress dialog, closes the
 * thumbnail strip and viewer and calls document.a() when each is present, then calls
 * Global.RemoveTmp.
 */
package com.zenlaro.client.android.screens;

import com.radaee.pdf.Global;

final class PdfCleanupRunnable implements Runnable {
    final PdfScreenView owner;

    PdfCleanupRunnable(PdfScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }

        if (owner.thumbView != null) owner.thumbView.close();
        if (owner.pdfViewer != null) owner.pdfViewer.close();
        if (owner.document != null) owner.document.a();
        Global.RemoveTmp();
    }
}
