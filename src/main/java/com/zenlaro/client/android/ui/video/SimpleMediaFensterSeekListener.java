/*
 * Gives the simple controller the same seek flow as the other seek listener. Drag start keeps the
 * controls shown and stops progress updates, user moves seek the player and update the time label,
 * and drag end restarts updates and shows the controls with 1500.
 */
package com.zenlaro.client.android.ui.video;

import android.widget.SeekBar;

final class SimpleMediaFensterSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SimpleMediaFensterPlayerController controller;

    SimpleMediaFensterSeekListener(SimpleMediaFensterPlayerController controller) {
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
        if (!fromuser)
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;

        long duration = controller.player.getDuration();
        // Maps the 0 to 1000 progress scale onto the duration in long arithmetic: duration 90000
        // and progress 500 seek to 45000.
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

        controller.show(1500);

        // Restarts the message-2 update loop, which stops rescheduling itself while dragging is
        // true.
        controller.handler.sendEmptyMessage(2);
    }
}
