package com.zenlaro.client.android.screens;

import android.os.Handler;
import android.os.Message;

/**
 * Submits the screen's text when the delayed submission message arrives.
 */
final class FullTextDelayedHandler extends Handler {

    /**
     * A reference to the containing screen.
     */
    final FullTextScreen screen;

    /**
     * @param screen A reference to the containing screen.
     */
    FullTextDelayedHandler(final FullTextScreen screen) {
        this.screen = screen;
    }

    @Override
    public void handleMessage(final Message message) {
        // Only code 2, the one FullTextScreen posts and removes, triggers a submission; any other
        // message is ignored.
        switch (message.what) {
            case 2:
                this.screen.submitText();
                break;
            default:
                break;
        }
    }

}
