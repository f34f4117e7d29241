/*
 * Applies a flash mode on the thread it is posted to: it switches torch off first, sets the new
 * mode on the camera, then records the mode and index in the manager, and does nothing if the
 * camera was released meanwhile.
 */
package com.zenlaro.client.android.camera;

import android.hardware.Camera;

final class FlashModeRunnable implements Runnable {

    final CameraManager2 manager;
    final int index;
    final String flashMode;

    FlashModeRunnable(CameraManager2 cameraManager, String mode, int i) {
        this.manager = cameraManager;
        this.flashMode = mode;
        this.index = i;
    }

    @Override
    public void run() {
        if (manager.camera != null) {
            Camera.Parameters parameters = manager.camera.getParameters();
            manager.applyTorch(parameters);
            parameters.setFlashMode(flashMode);
            manager.camera.setParameters(parameters);
            manager.flashMode = flashMode;
            manager.flashIndex = index;
        }
    }
}
