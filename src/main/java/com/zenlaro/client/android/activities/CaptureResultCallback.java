/*
 * Finishes Camera2Activity once the still capture request ends. Either way the image reader is
 * closed first. Success returns RESULT_OK with the fixed temporary image name, a generated file
 * name and the activity's rotation in degrees, while failure returns RESULT_CANCELED with no
 * extras.
 */
package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import com.zenlaro.client.android.util.image.JpegPostProcessor;

/**
 * Called when capturing a still picture is complete.
 */
final class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {

    final Camera2Activity activity;

    CaptureResultCallback(Camera2Activity activity_) {
        super();
        activity = activity_;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Log.i(Camera2Activity.TAG, "onCaptureCompleted:  " + activity.tempImageFile.toString());

        activity.closeReader();

        Intent resultIntent = new Intent();
        // The result carries the temporary file's name rather than image bytes, so the caller
        // reads the file itself. The rotation key here is "rotate degree", not the "rotate" flag
        // used by CameraMessageHandler.
        resultIntent.putExtra("imageData", "CaptureTempImage.jpg");
        resultIntent.putExtra("imageFileName", JpegPostProcessor.generateImageFileName());
        resultIntent.putExtra("rotate degree", activity.rotationDegrees);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();

    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)  {
        super.onCaptureFailed(session, request, failure);

        activity.closeReader();

        Intent resultIntent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, resultIntent);
        activity.finish();
    }

}
