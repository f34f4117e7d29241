/*
 * Key listener for the video view that consumes navigation key presses and, on Enter, reports the
 * screen result with the document id through the screen context.
 */
package com.zenlaro.client.android.screens;

import android.view.KeyEvent;
import android.view.View;

final class VideoKeyListener implements View.OnKeyListener {
    final VideoScreenView owner;

    VideoKeyListener(VideoScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean eventConsumed = false;
        // Action 0 is KeyEvent.ACTION_DOWN, so key-up events are never consumed here.
        if (keyEvent.getAction() == 0) {
            // D-pad, tab and space keys are swallowed; Enter submits the screen.
            switch (keyCode) {
                case 19:
                case 20:
                case 21:
                case 22:
                case 61:
                case 62:
                    eventConsumed = true;
                    break;
                case 66:
                    // Enter is not marked as consumed, so onKey still returns false after the
                    // result is reported.
                    this.owner.screenContext.notifyResult(null, this.owner.document.getDocumentId());
                    break;
            }
        }
        return eventConsumed;
    }
}
