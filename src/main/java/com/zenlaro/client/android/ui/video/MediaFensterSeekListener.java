/*
 * Drives playback seeking from a seek bar. Touch start keeps the controller's controls shown, sets
 * its dragging flag and drops queued what=2 messages on its handler. Each qualifying progress
 * change seeks the player and updates the time label. Touch end clears dragging, refreshes
 * progress and controls, and posts what=2 again.
 */
package com.zenlaro.client.android.ui.video;

import android.widget.SeekBar;

final class MediaFensterSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MediaFensterPlayerController controller;

    MediaFensterSeekListener(MediaFensterPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        controller.show(3600000);

        controller.dragging = true;

        controller.handler.removeMessages(2);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (!fromuser && !controller.seekOnProgressChange)
            // Programmatically generated changes to the progress bar's
            // position only seek while seekOnProgressChange is set.
            return;

        long duration = controller.player.getDuration();
        // Progress is read on a 0 to 1000 scale and computed in long, so the product cannot
        // overflow int: duration 120000 with progress 250 gives 30000.
        long newposition = (duration * progress) / 1000L;
        controller.player.seekTo( (int) newposition);
        if (controller.currentTime != null)
            controller.currentTime.setText(controller.stringForTime( (int) newposition));
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        controller.dragging = false;
        controller.setProgress();
        controller.updateControls();

        controller.show(5000);

        controller.handler.sendEmptyMessage(2);
    }
}
