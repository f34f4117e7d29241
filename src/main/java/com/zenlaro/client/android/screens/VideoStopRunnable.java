package com.zenlaro.client.android.screens;

final class VideoStopRunnable implements Runnable {
    final VideoScreenView owner;

    VideoStopRunnable(VideoScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Dismisses the download dialog and stops playback, paused or finished too. Either view may
        // never have been created.
        if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            this.owner.progressDialog.dismiss();
        }
        if (this.owner.videoView != null) {
            this.owner.videoView.stopPlayback();
            this.owner.videoView.suspend();
        }
    }
}
