package com.zenlaro.client.android.maps;

/**
 * Posted by release so that the dialog dismissal and the playback stop run on the UI thread.
 */
final class DownloadDismissRunnable implements Runnable {
    final VideoScreenView screen;
    DownloadDismissRunnable(VideoScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (screen.downloadDialog != null && screen.downloadDialog.isShowing())
            screen.downloadDialog.dismiss();
        // The view is stopped and released whether or not it is still playing.
        if (screen.videoView != null) {
            screen.videoView.stopPlayback();
            screen.videoView.release(false);
        }
    }
}
