/*
 * Receives video size changes from the media player, copies the new width and height into the
 * screen's fields and logs them. It also dismisses the screen's download dialog if one was ever
 * created, without checking whether it is still showing.
 */
package com.zenlaro.client.android.maps;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoScreenView screen;
    VideoSizeListener(VideoScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(VideoScreenView.TAG, "onVideoSizeChanged: width=" + width + " height=" + height);
        screen.videoWidth = width;
        screen.videoHeight = height;
        Log.v(VideoScreenView.TAG, "VideoSizeChanged: " + width + "/" + height);
        if (screen.downloadDialog != null) {
            screen.downloadDialog.dismiss();
        }
    }
}
