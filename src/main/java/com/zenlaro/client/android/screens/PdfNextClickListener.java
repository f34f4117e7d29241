/*
 * Click listener for the toolbar's next button; each click goes to the owning screen's
 * goToNextPage.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

final class PdfNextClickListener implements View.OnClickListener {
    final PdfScreenView owner;

    PdfNextClickListener(PdfScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.goToNextPage();
    }
}
