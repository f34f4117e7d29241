/*
 * Handles messages sent to the camera screen's handler, chosen by message id. An options timeout
 * hides the options view, and an auto-focus message asks the camera manager to take a picture. An
 * image-data message records the captured image's id, file name and orientation on the activity,
 * resets the viewfinder and, on success, returns them to the caller.
 */
package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.model.ScreenOrientation;

final class CameraMessageHandler extends Handler {
    
    final CameraActivity activity;
    
    CameraMessageHandler(CameraActivity activity_) {
        super();
        activity = activity_;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == R.id.camera_options_timeout) {
            activity.hideOptionsView();
        } else if (msg.what == R.id.auto_focus) {
            activity.cameraManager.takePicture(activity.handler);
        } else if (msg.what == R.id.image_data) {
            Bundle bundle = msg.getData();
            activity.unusedText = bundle.getString("ImageDataID");
            // The rotate flag is true only when the screen orientation is portrait at the moment
            // this message is handled.
            activity.unusedFlag = activity.orientation.equals(ScreenOrientation.PORTRAIT);
            activity.unusedName = bundle.getString("ImageDataFileName");
            activity.viewfinder.setCapturing(activity.capturing);
            activity.viewfinder.setCaptureMode(false);
            activity.viewfinder.invalidate();
            // A reported error or a missing image id leaves the activity open with no result set.
            // Otherwise the id, rotate flag and file name go back as RESULT_OK and the activity
            // finishes.
            if (!bundle.getBoolean("ImageDataError", false) && (activity.unusedText != null)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("imageData", activity.unusedText);
                returnIntent.putExtra("rotate", activity.unusedFlag);
                returnIntent.putExtra("imageFileName", activity.unusedName);
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }
        }
    }
}
