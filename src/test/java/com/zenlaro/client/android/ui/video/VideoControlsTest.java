package com.zenlaro.client.android.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoControlsTest {

    @Test
    public void playsLocalFileAndSeeksPausesAndFadesThroughTheControls() {
        Context context = RuntimeEnvironment.getApplication();
        FensterVideoView video = new FensterVideoView(context);
        SimpleMediaFensterPlayerController controls = new SimpleMediaFensterPlayerController(context);
        video.setMediaController(controls);
        video.setOnPlayStateListener(controls);
        Uri uri = Uri.fromFile(new File(context.getCacheDir(), "clip.mp4"));
        video.setVideo(uri);
        shadowOf(video).setDuration(200000);
        video.start();
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // a user drag to 250 of 1000 seeks to a quarter of the clip
        SimpleMediaFensterSeekListener seek = new SimpleMediaFensterSeekListener(controls);
        seek.onStartTrackingTouch(controls.progressBar);
        assertTrue(controls.dragging);
        seek.onProgressChanged(controls.progressBar, 250, true);
        seek.onProgressChanged(controls.progressBar, 900, false);
        assertEquals(50000, video.getCurrentPosition());
        assertEquals("00:50", controls.currentTime.getText().toString());
        seek.onStopTrackingTouch(controls.progressBar);
        assertFalse(controls.dragging);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals("03:20", controls.endTime.getText().toString());

        // while playing, the controls fade out after the show time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(controls.isShowing());

        // the play/pause button pauses, and paused controls stay up
        controls.pauseButton.performClick();
        assertFalse(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(controls.isShowing());
    }
}
