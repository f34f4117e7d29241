/*
 * Receives the rotation codes and motion events that OrientationSensor reports.
 */
package com.zenlaro.client.android.camera2;

public interface OrientationCallback {
    void onRotationChanged(int rotation);

    void onMotionDetected();
}
