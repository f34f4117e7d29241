/*
 * Receives the JPEG bytes of a capture and writes them to a fixed internal file. It then sends the
 * manager's picture handler a message whose bundle names that file, a generated image file name
 * and whether saving failed. The handler is cleared afterwards, so one takePicture call yields at
 * most one message.
 */
package com.zenlaro.client.android.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;

import com.zenlaro.client.android.util.image.JpegPostProcessor;
import com.zenlaro.client.android.util.io.InternalFileStore;

final class CaptureCallback implements Camera.PictureCallback {

    final CameraManager2 manager;

    CaptureCallback(CameraManager2 cameraManager) {
        this.manager = cameraManager;
    }

    @Override
    public final void onPictureTaken(final byte[] data, Camera camera) {
        //delegate to handler
        if (manager.pictureHandler != null) {
            Message message = manager.pictureHandler.obtainMessage(manager.pictureMessage);
            boolean saved = InternalFileStore.writeFile(manager.context, data, "CaptureTempImage.jpg");

            Bundle bundle = new Bundle();
            bundle.putString("ImageDataID", "CaptureTempImage.jpg");
            bundle.putString("ImageDataFileName", JpegPostProcessor.generateImageFileName());
            bundle.putBoolean("ImageDataError", !saved);
            message.setData(bundle);
            message.sendToTarget();
            manager.pictureHandler = null;
        }
    }
}
