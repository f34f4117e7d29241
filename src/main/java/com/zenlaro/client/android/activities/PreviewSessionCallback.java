/*
 * Starts the camera preview once the capture session is configured. prepareForPreview runs first,
 * then a null cameraDevice, as CameraDeviceCallback leaves it after a disconnect or error, ends
 * the callback. Otherwise the session is stored, autofocus and the current flash mode are applied
 * to the activity's request builder, and the builder is sent as a repeating request. The flash
 * view is then initialised and any rotation held back in the meantime is applied.
 */
package com.zenlaro.client.android.activities;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

/**
 * A {@link CameraCaptureSession.StateCallback} that is called when the preview sessions has been created.
 */
final class PreviewSessionCallback extends CameraCaptureSession.StateCallback {
    final Camera2Activity activity;

    PreviewSessionCallback(Camera2Activity activity_) {
        super();
        activity = activity_;
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        activity.prepareForPreview();
        if (null == activity.cameraDevice) {
            // Camera is already closed.
            return;
        }
        // When the session is ready, we start displaying the preview.
        activity.captureSession = cameraCaptureSession;
        try {
            CaptureRequest.Builder requestBuilder = activity.captureRequestBuilder;
            int zoomLevel = activity.zoomLevel;
            Camera2Activity.setAutoFocus(requestBuilder);
            activity.updateFlash(activity.captureRequestBuilder, activity.flashMode);
            // Finally, we start displaying the camera preview.
            activity.captureSession.setRepeatingRequest(activity.captureRequestBuilder.build(), activity.captureCallback, activity.backgroundHandler);
            // The touch listener is attached only after the repeating request was accepted, so
            // when starting the preview throws, touches on the preview stay unhandled.
            activity.textureView.setOnTouchListener(activity);
        } catch (CameraAccessException e) {
            Log.e(Camera2Activity.TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(Camera2Activity.TAG, Log.getStackTraceString(e));
        }

        // Runs whether or not starting the preview succeeded; for a pending rotation the buttons
        // are destroyed before the views are rotated by pendingRotation.
        activity.initFlashview();
        if (activity.rotationPending) {
            activity.destroyButtons();
            activity.rotateViews(activity.pendingRotation);
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        // Only logged; no session is stored and the preview does not start.
        Log.i(Camera2Activity.TAG, " onConfigureFailed");
    }
}
