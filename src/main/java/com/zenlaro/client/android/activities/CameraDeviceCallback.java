/*
 * Reacts to the camera device opening, disconnecting or failing by updating Camera2Activity's
 * shared cameraDevice field and cameraOpenCloseLock. Each callback first starts the background
 * thread and releases the open/close lock so a waiting open or close can continue. Opening then
 * builds the preview session, while disconnect and error close the device, clear the field and
 * hand off to handleCameraClosed.
 */
package com.zenlaro.client.android.activities;

import android.hardware.camera2.CameraDevice;

/**
 * A {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
 */
final class CameraDeviceCallback extends CameraDevice.StateCallback {
    final Camera2Activity activity;

    CameraDeviceCallback(Camera2Activity activity_) {
        super();
        activity = activity_;
    }

    @Override
    public final void onOpened(CameraDevice currentCameraDevice) {
        activity.startBackgroundThread();
        activity.cameraOpenCloseLock.release();
        // Stored before the preview session is created; PreviewSessionCallback later treats a null
        // cameraDevice as a closed camera.
        activity.cameraDevice = currentCameraDevice;
        activity.createCameraPreviewSession();
    }

    @Override
    public final void onDisconnected(CameraDevice currentCameraDevice) {
        activity.startBackgroundThread();
        activity.cameraOpenCloseLock.release();
        currentCameraDevice.close();
        // Clearing the field lets a session callback arriving after this point see the camera as
        // already closed.
        activity.cameraDevice = null;
        activity.handleCameraClosed();
    }

    @Override
    public final void onError(CameraDevice currentCameraDevice, int error) {
        activity.startBackgroundThread();
        activity.cameraOpenCloseLock.release();
        currentCameraDevice.close();
        activity.cameraDevice = null;
        activity.handleCameraClosed();
    }
}
