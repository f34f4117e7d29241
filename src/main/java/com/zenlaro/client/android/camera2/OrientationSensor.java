/*
 * A sensor listener that maps rotation-vector readings to one of the four Surface rotation values
 * and accelerometer readings to motion events, passing both to an OrientationCallback. A rotation
 * is reported only when it differs from the last one reported. Motion is a change of more than 0.7
 * on any axis from a stored baseline, and reports are spaced at least two seconds apart.
 */
package com.zenlaro.client.android.camera2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

public class OrientationSensor implements SensorEventListener {
    public Context context;
    public SensorManager sensorManager;
    public Sensor rotationSensor, accelerometer;
    private OrientationCallback listener;

    /**
     * Close to 180/π degrees per radian with the sign flipped, so a roll of -1.2 rad becomes 68.4
     * degrees.
     */
    private final int degreeFactor = -57;
    public final String tag = OrientationSensor.class.getSimpleName();
    /**
     * -1 matches no Surface rotation, so the first reading always produces a callback.
     */
    private int lastRotation = -1;

    // accelerometer baseline for motion detection
    private boolean hasBaseline;
    private float baselineX, baselineY, baselineZ;
    /**
     * Static, so the two-second spacing is shared by every instance.
     */
    private static long lastShakeTime = 0;

    public OrientationSensor(Context context, OrientationCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // Only the first four components are passed on, and any further element in the
                // event is dropped.
                if (event.values.length > 4) {
                    float[] truncatedRotationVector = new float[4];

                    System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
                    handleRotationVector(truncatedRotationVector);
                } else handleRotationVector(event.values);

                break;
            case Sensor.TYPE_ACCELEROMETER:
                // handle shake
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // The first accelerometer reading only sets the baseline and never reports motion.
                if (!hasBaseline) {
                    // we don't have a baseline. Use the current reading.
                    hasBaseline = true;
                    baselineX = x;
                    baselineY = y;
                    baselineZ = z;
                } else {
                    float deltaX = Math.abs(baselineX - x);
                    float deltaY = Math.abs(baselineY - y);
                    float deltaZ = Math.abs(baselineZ - z);

                    // The baseline moves on every reading past the threshold, even when the report
                    // below is held back, so later changes are measured from the latest jump.
                    if (deltaX > 0.7 || deltaY > 0.7 || deltaZ > 0.7) {
                        // set a new baseline
                        baselineX = x;
                        baselineY = y;
                        baselineZ = z;

                        // report at most one motion every 2 seconds
                        if (System.currentTimeMillis() - lastShakeTime > 2000) {
                            lastShakeTime = System.currentTimeMillis();
                            listener.onMotionDetected();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) { }

    // Orientation specific
    private void handleRotationVector(float[] vector) {
        float[] r = new float[9];
        SensorManager.getRotationMatrixFromVector(r, vector);

        float[] outR = new float[9];
        // Remapping the Y axis to Z measures pitch and roll for a device held upright rather than
        // lying flat.
        SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
        float[] values = new float[3];
        SensorManager.getOrientation(outR, values);

        float pitchDegree =  degreeFactor * values[1];
        float rollDegree = degreeFactor * values[2];

        Log.i(tag, "pitch = " + pitchDegree + "  roll = " + rollDegree);

        // Roll in [-135,-45) gives ROTATION_90, [45,135) gives ROTATION_270, [-45,45) gives
        // ROTATION_0, and anything else gives ROTATION_180; e.g. 68.4 degrees gives ROTATION_270.
        if (rollDegree >= -135 && rollDegree < -45) { // landscape left
            if (lastRotation != Surface.ROTATION_90) {
                lastRotation = Surface.ROTATION_90;
                listener.onRotationChanged(Surface.ROTATION_90);
            }
        } else if (rollDegree >= 45 && rollDegree < 135) { // landscape right
            if (lastRotation != Surface.ROTATION_270) {
                lastRotation = Surface.ROTATION_270;
                listener.onRotationChanged(Surface.ROTATION_270);
            }
        } else if ((rollDegree >= 0 && rollDegree < 45) || (rollDegree >= -45 && rollDegree < 0)) { // portrait up
            if (lastRotation != Surface.ROTATION_0) {
                lastRotation = Surface.ROTATION_0;
                listener.onRotationChanged(Surface.ROTATION_0);
            }
        } else { // portrait reverse
            if (lastRotation != Surface.ROTATION_180) {
                lastRotation = Surface.ROTATION_180;
                listener.onRotationChanged(Surface.ROTATION_180);
            }
        }
    }
}
