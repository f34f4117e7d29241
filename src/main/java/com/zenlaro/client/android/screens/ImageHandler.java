/*
 * Receives the messages built in ImageCaptureView.onConnect and calls processImage with the path,
 * rotate flag and rotation value from the bundle. Each onConnect overload sets only one of
 * "rotate" and "rotation degree", so the missing key reads as false or 0. Processing runs on the
 * looper this handler was created on.
 */
package com.zenlaro.client.android.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ImageHandler extends Handler {

    final ImageCaptureView imageCaptureView;

    /**
     * @param imageCaptureView the image capture view
     */
    ImageHandler(ImageCaptureView imageCaptureView) {
        this.imageCaptureView = imageCaptureView;
    }

    @Override
    public final void handleMessage(Message message) {
        String path;
        int orientation;
        boolean portrait;

        if (message != null && message.getData() != null) {
            Bundle recvData = message.getData();
            path = recvData.getString("imageDataFilePath");
            portrait = recvData.getBoolean("rotate");
            orientation = recvData.getInt("rotation degree");
            imageCaptureView.processImage(path, portrait, orientation);
        }
        super.handleMessage(message);
    }
}
