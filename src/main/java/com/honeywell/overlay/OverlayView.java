package com.honeywell.overlay;

import android.content.Context;
import android.widget.FrameLayout;
import com.honeywell.barcode.DecodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for each view that receives preview frames and decode results.
 */
public abstract class OverlayView extends FrameLayout {

	/**
	 * List of registered ResultListeners.
	 */
	private List<ResultListener> resultListeners;

	/**
	 * Constructor.
	 *
	 * @param context Context
	 */
	public OverlayView(Context context) {
		super(context);

		resultListeners = new ArrayList<ResultListener>();
		// Without this, FrameLayout skips onDraw and subclasses such as ScannerOverlay would draw
		// nothing.
		setWillNotDraw(false);
	}

	/**
	 * Called when the registry starts its views.
	 */
	public void onStart() {}

	/**
	 * Called when the registry stops its views.
	 */
	public void onStop() {}

	/**
	 * Called with decode results while the registry is running.
	 *
	 * @param results Barcode decode result
	 */
	public void onResults(final DecodeResult[] results) {}

	/**
	 * Called with each preview frame while the registry is running.
	 *
	 * @param nv21 Byte array containing the image data
	 * @param videoFormat Passed on from the registry
	 * @param previewFormat Passed on from the registry
	 */
	public void onFrame(byte[] nv21, int videoFormat, int previewFormat) {}

	/**
	 * Adds the {@link ResultListener} listener if it is not added yet.
	 *
	 * @param l {@code ResultListener} listener
	 */
	public final void addResultListener(final ResultListener l) {

		// Duplicates, as judged by equals, are ignored, so each listener appears at most once.
		if (!resultListeners.contains(l))
			resultListeners.add(l);
	}

	/**
	 * Removes the {@link ResultListener} listener.
	 *
	 * @param l {@code ResultListener} listener
	 */
	public final void removeResultListener(final ResultListener l) {

		// Removing a listener that is not present does nothing.
		resultListeners.remove(l);
	}

	/**
	 * Returns all added {@link ResultListener} listeners.
	 *
	 * @return List
	 */
	public final List<ResultListener> getResultListeners() { return resultListeners; }
}
