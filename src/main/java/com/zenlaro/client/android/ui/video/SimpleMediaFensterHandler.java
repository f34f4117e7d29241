/*
 * Runs the simple controller's timed work on the handler's thread: message 1 hides the controls
 * once the player is playing, and message 2 refreshes progress and reschedules itself.
 */
package com.zenlaro.client.android.ui.video;

import android.os.Handler;
import android.os.Message;

final class SimpleMediaFensterHandler extends Handler {
    final SimpleMediaFensterPlayerController controller;

    SimpleMediaFensterHandler(SimpleMediaFensterPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        int pos;
        switch (msg.what) {
        case 1: // fade out
            if (controller.player.isPlaying()) {
                controller.hide();
                break;
            }

            // not playing: try again later
            msg = obtainMessage(1);
            // Dropping any queued fade message first keeps at most one retry pending.
            removeMessages(1);
            sendMessageDelayed(msg, 1500L);
            break;

        case 2: // update progress
            pos = controller.setProgress();
            if (!controller.dragging && controller.showing && controller.player.isPlaying()) {
                msg = obtainMessage(2);
                // Waits until the next multiple of 1000 of the returned position, so pos 12345
                // schedules the next update 655 later. The loop stops once dragging, hidden or
                // paused.
                sendMessageDelayed(msg, 1000 - (pos % 1000));
            }
            break;
        }
    }
}
