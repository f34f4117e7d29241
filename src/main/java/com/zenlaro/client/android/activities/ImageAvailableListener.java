package com.zenlaro.client.android.activities;

import android.media.ImageReader;

import com.zenlaro.client.android.camera2.ImageSaver;

/**
 * This a callback object for the {@link ImageReader}. "onImageAvailable" will be called when a
 * still image is ready to be saved.
 */
final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final Camera2Activity activity;

    ImageAvailableListener(Camera2Activity activity_) {
        activity = activity_;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        // Saving is posted to the background handler. The acquired image is handed to ImageSaver
        // together with tempImageFile.
        activity.backgroundHandler.post(new ImageSaver(reader.acquireNextImage(), activity.tempImageFile));
    }
}
