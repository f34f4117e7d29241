/*
 * Handles key presses on the video view for its screen. Pressing Enter reports the document's id
 * as the screen's result. Arrow, space and tab key presses are consumed so other handlers do not
 * get them. Every other key, and every key release, is passed on.
 */
package com.zenlaro.client.android.maps;

import android.view.KeyEvent;
import android.view.View;

final class VideoKeyListener implements View.OnKeyListener {
    final VideoScreenView screen;
    VideoKeyListener(VideoScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        boolean consumed = false;
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    screen.screenContext.notifyResult(null, screen.documentInfo.getDocumentId());
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_TAB:
                    // No break follows, so control falls into the empty default. Enter leaves
                    // consumed false, so the view still processes that key too.
                    consumed = true;
                default:
            }
        }
        return consumed;
    }
}
