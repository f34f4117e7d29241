/*
 * Runs once, after the video view's next global layout. It unregisters itself first so later
 * layout passes do not call it again, then sizes the media controller to the video view's measured
 * width and height.
 */
package com.zenlaro.client.android.maps;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zenlaro.client.android.app.ViewUtils;

final class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VideoScreenView screen;
    VideoLayoutListener(VideoScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final void onGlobalLayout() {
        ViewUtils.removeOnGlobalLayoutListener(screen.videoView.getViewTreeObserver(), this);

        screen.mediaController
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        screen.videoView.getMeasuredWidth(),
                        screen.videoView.getMeasuredHeight()));
    }
}
