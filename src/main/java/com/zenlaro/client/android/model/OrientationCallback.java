/*
 * Callback that receives the portrait or landscape result reported by OrientationMonitor.
 */
package com.zenlaro.client.android.model;

public interface OrientationCallback {

	public void onPortraitOrientation();

	public void onLandscapeOrientation();

}
