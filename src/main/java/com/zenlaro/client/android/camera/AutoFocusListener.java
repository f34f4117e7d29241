/*
 * Forwards an autofocus result to the manager's handler as a message carrying the success flag,
 * then clears the handler so each registration gets at most one message.
 */
package com.zenlaro.client.android.camera;

import android.hardware.Camera;
import android.os.Message;

final class AutoFocusListener implements Camera.AutoFocusCallback {

    final CameraManager2 manager;

    AutoFocusListener(CameraManager2 cameraManager) {
        this.manager = cameraManager;
    }

    @Override
    public void onAutoFocus(final boolean success, Camera camera) {
        if (manager.autoFocusHandler != null) {
            Message message = manager.autoFocusHandler.obtainMessage(manager.autoFocusMessage, success);
            message.sendToTarget();
            manager.autoFocusHandler = null;
        }
    }
}
