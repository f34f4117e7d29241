/*
 * Logs every camera error code; for code 100, Camera.CAMERA_ERROR_SERVER_DIED, it restarts the
 * shared camera through the surface's controller.
 */
package com.honeywell.camera;

import android.hardware.Camera;

import com.honeywell.logging.ErrorLog;

final class CameraErrorCallback implements Camera.ErrorCallback {
	final PreviewSurface surface;

	CameraErrorCallback(PreviewSurface previewSurface) {
		this.surface = previewSurface;
	}

	@Override
	public final void onError(int error, Camera camera) {
		ErrorLog.logMessage("ERROR: " + error);
		if (error == 100) {
			this.surface.controller.restartCamera();
		}
	}
}
