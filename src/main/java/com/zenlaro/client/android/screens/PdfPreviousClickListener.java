/*
 * Click listener for the toolbar's previous button. It acts once a viewer exists and
 * onQueryChanged has stored a non-blank query in password. It then calls getPageWidth(-1) and
 * findFocus, the same calls goToNextPage makes with 1.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

import com.bridelin.util.StringUtils2;

final class PdfPreviousClickListener implements View.OnClickListener {
    final PdfScreenView owner;

    PdfPreviousClickListener(PdfScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PdfScreenView screen = this.owner;
        if (screen.pdfViewer != null && !StringUtils2.isBlank(screen.password)) {
            screen.pdfViewer.getPageWidth(-1);
            screen.pdfViewer.findFocus();
        }
    }
}
