/*
 * Shutter callback passed to takePicture; it does nothing when the shutter fires.
 */
package com.zenlaro.client.android.camera;

import android.hardware.Camera;

final class ShutterListener implements Camera.ShutterCallback {

    final CameraManager2 manager;

    ShutterListener(CameraManager2 cameraManager) {
        this.manager = cameraManager;
    }

    @Override
    public void onShutter() {

    }
}
