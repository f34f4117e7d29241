/*
 * Turns accelerometer and magnetometer readings into a portrait or landscape decision, and tells
 * the callback only when that decision changes. Each sensor event smooths its own sensor's values
 * with a low-pass filter. Once both sensors have reported, the two arrays give a rotation matrix,
 * then pitch and roll angles in degrees. Roll within ±30° or pitch of 30° or more counts as
 * portrait, anything else as landscape. When reversed is set, the two callbacks are swapped.
 */
package com.zenlaro.client.android.model;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class OrientationMonitor implements SensorEventListener {
	public boolean enabled = false;
	public boolean reversed = false;

	public final Activity activity;
	public SensorManager sensorManager;
	public Sensor accelerometer;
	public Sensor magnetometer;

	public OrientationCallback callback;

	public Boolean sensorEnabled;

	protected float[] accelerometerValues;
	protected float[] magneticValues;
	private float[] rotationMatrix = new float[9];
	private float[] inclinationMatrix = new float[9];
	private float[] orientationAngles = new float[3];

	public OrientationMonitor(Activity activity) {
		this.activity = activity;
	}

	private static final float ALPHA = 0.25f;

	/**
	 * The first call has no filter state yet, so the raw input is returned and becomes the state.
	 * After that, each output value moves 25% of the way toward the input, for example 0 with
	 * input 4 becomes 1. The output array is updated in place.
	 */
	private static float[] lowPassFilter(float[] input, float[] output) {
		if (output != null) {
			for (int i = 0; i < input.length; i++) {
				output[i] = output[i] + ALPHA * (input[i] - output[i]);
			}
			return output;
		}
		return input;
	}

	private ScreenOrientation currentOrientation = null;
	private ScreenOrientation lastOrientation = null;

	@Override
	public final void onSensorChanged(SensorEvent sensorEvent) {

		switch (sensorEvent.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The clone keeps the stored filter state in a separate array from the event's own
				// values.
				accelerometerValues = lowPassFilter(sensorEvent.values.clone(), accelerometerValues);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				magneticValues = lowPassFilter(sensorEvent.values.clone(), magneticValues);
				break;
			default:
				// Events from other sensor types change nothing and trigger no decision.
				return;
		}

		try {
			// No decision is made until each sensor has delivered at least one reading.
			if (accelerometerValues != null && magneticValues != null) {
				boolean rotationMatrixSet = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues);
				if (rotationMatrixSet) {
					SensorManager.getOrientation(rotationMatrix, orientationAngles);
					// getOrientation fills index 1 with pitch and index 2 with roll, both in
					// radians. The cast to int truncates toward zero, so 29.9° becomes 29.
					final int angleY = (int)Math.toDegrees(orientationAngles[1]);
					final int angleZ = (int)Math.toDegrees(orientationAngles[2]);

					// Example: roll 45° with pitch 10° falls through to landscape, while roll 45°
					// with pitch -40° still counts as portrait.
					if (angleZ > -30 && angleZ < 30) {
						currentOrientation = ScreenOrientation.PORTRAIT;
					} else if (Math.abs(angleY) >= 30) {
						currentOrientation = ScreenOrientation.PORTRAIT;
					} else {
						currentOrientation = ScreenOrientation.LANDSCAPE;
					}

					// Only transitions are reported. Because lastOrientation starts as null, the
					// first decision always fires a callback.
					if (currentOrientation != null && !currentOrientation.equals(lastOrientation)) {
						if (currentOrientation.equals(ScreenOrientation.PORTRAIT) && !reversed) {
							callback.onPortraitOrientation();
						} else if (currentOrientation.equals(ScreenOrientation.PORTRAIT) && reversed) {
							callback.onLandscapeOrientation();
						} else if (currentOrientation.equals(ScreenOrientation.LANDSCAPE) && reversed) {
							callback.onPortraitOrientation();
						} else if (currentOrientation.equals(ScreenOrientation.LANDSCAPE) && !reversed) {
							callback.onLandscapeOrientation();
						}

						// This is reached only after the callback returned without throwing. If it
						// throws, the next event retries the same transition.
						lastOrientation = currentOrientation;
					}
				}
			}
		} catch (Exception e) {
			// sensor errors are ignored
		}

	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
