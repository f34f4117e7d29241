/*
 * Session callback that stores a newly configured capture session on Camera2Activity and then
 * refreshes the preview through updatePreview; a failed configuration is only logged.
 */
package com.zenlaro.client.android.activities;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

/**
 * Stores the configured capture session and refreshes the preview.
 */
final class SessionConfigCallback extends CameraCaptureSession.StateCallback {
    final Camera2Activity activity;

    SessionConfigCallback(Camera2Activity activity_) {
        super();
        activity = activity_;
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        // Stored before updatePreview is called, so that call finds the new session on the
        // activity.
        activity.captureSession = cameraCaptureSession;
        activity.updatePreview();
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Log.e(Camera2Activity.TAG, " onConfigureFailed ");
    }
}
