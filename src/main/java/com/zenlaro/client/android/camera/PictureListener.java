/*
 * Raw-picture callback passed to takePicture; it ignores the data, because the JPEG callback
 * delivers the capture.
 */
package com.zenlaro.client.android.camera;

import android.hardware.Camera;

final class PictureListener implements Camera.PictureCallback {

    final CameraManager2 manager;

    PictureListener(CameraManager2 cameraManager) {
        this.manager = cameraManager;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
}
