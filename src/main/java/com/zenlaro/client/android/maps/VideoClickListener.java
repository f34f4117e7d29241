package com.zenlaro.client.android.maps;

import android.view.View;
import android.widget.RelativeLayout;

final class VideoClickListener implements View.OnClickListener {
    final VideoScreenView screen;
    VideoClickListener(VideoScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored until the controller has a player object.
        if (screen.mediaController.getFensterPlayerObject() != null) {
            // The controller is hidden, resized, then shown, so it reappears at the video view's
            // current measured size.
            screen.mediaController.hide();

            // set the height and width of the mediaController to the measured
            // height and width of the videoView
            screen.mediaController
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            screen.videoView.getMeasuredWidth(),
                            screen.videoView.getMeasuredHeight()));

            // show the mediaController for a limited time
            screen.mediaController.show(1500);
        }
    }
}
