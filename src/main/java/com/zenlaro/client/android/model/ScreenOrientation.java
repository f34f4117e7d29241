/*
 * The two orientations OrientationMonitor chooses between from sensor angles.
 */
package com.zenlaro.client.android.model;

public enum ScreenOrientation {
	LANDSCAPE,
	PORTRAIT
}
