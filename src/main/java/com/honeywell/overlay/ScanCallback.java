package com.honeywell.overlay;

/**
 * An interface to be implemented by users to listen when views are added or removed from {@code ScannerRegistry},
 * or when preview is ready so it can be acted upon.
 */
public interface ScanCallback {

	/**
	 * Called after a view is added to the registry.
	 */
	void onViewAdded();

	/**
	 * Called after a view is removed from the registry.
	 *
	 * @param view The view just removed
	 */
	void onViewRemoved(OverlayView view);

	/**
	 * Called after the preview is ready.
	 */
	void onReady();
}
