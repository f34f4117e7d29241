/*
 * Hides the thumbnail strip and page label of a PdfScreenView when message 2 arrives. The screen
 * sends that message with a 3000 ms delay and removes pending ones to restart or cancel the timer.
 */
package com.zenlaro.client.android.screens;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PdfHideHandler extends Handler {
    final PdfScreenView owner;

    PdfHideHandler(PdfScreenView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 2) {
            if (owner.thumbView.isShown()) {
                owner.thumbView.setVisibility(View.INVISIBLE);
                owner.pageInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
