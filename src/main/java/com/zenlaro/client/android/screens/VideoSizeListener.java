/*
 * Size-change listener, installed by onPrepared, that stores the player's new width and height on
 * the owning VideoScreenView and dismisses its download progress dialog if one was created.
 */
package com.zenlaro.client.android.screens;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoScreenView owner;

    VideoSizeListener(VideoScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        String str = VideoScreenView.TAG;
        new StringBuilder("onVideoSizeChanged: width=").append(width).append(" height=").append(height);
        // These fields start at -1 and are first set by onPrepared; here they follow each later
        // size change.
        this.owner.videoWidth = width;
        this.owner.videoHeight = height;
        String str2 = VideoScreenView.TAG;
        new StringBuilder("VideoSizeChanged: ").append(width).append("/").append(height);
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.dismiss();
        }
    }
}
