/*
 * Continues Camera2Activity's setup through init once camera permission is granted, and logs and
 * closes the activity when it is denied.
 */
package com.zenlaro.client.android.activities;

import android.util.Log;

import com.zenlaro.client.android.permission.PermissionCallback;

final class CameraPermissionCallback implements PermissionCallback {
    final Camera2Activity activity;

    CameraPermissionCallback(Camera2Activity activity_) {
        activity = activity_;
    }

    @Override
    public final void onGranted() {
        activity.init();
    }

    @Override
    public final void onDenied() {
        Log.i(Camera2Activity.TAG, "Camera permission is required");
        activity.finish();
    }

}
