package com.honeywell.overlay;

import android.content.Context;
import android.widget.FrameLayout;
import com.honeywell.log.ErrorLog;
import com.honeywell.barcode.DecodeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the added {@link OverlayView} instances and {@link ScanCallback} callbacks
 * and forwards lifecycle, frame and result events to them.
 * {@link #startAll()} and {@link #stopAll()} start and stop all views,
 * and {@link #notifyReady()} notifies the callbacks about the ready state.
 */
public final class ScannerRegistry {

	/**
	 * The scanning callback list.
	 */
	private static List<ScanCallback> callbacks = Collections.synchronizedList(new ArrayList<ScanCallback>());

	/**
	 * The list containing all added views.
	 */
	private static List<OverlayView> views = Collections.synchronizedList(new ArrayList<OverlayView>());

	/**
	 * The current {@code PreviewContainer}.
	 */
	private static PreviewContainer container = null;

	/**
	 * Indicates whether the views are started.
	 */
	private static boolean running = false;

	/**
	 * Adds a view to the internal view list and notifies each {@link ScanCallback} callback by invoking each {@code onViewAdded()} method.
	 *
	 * @param view View
	 */
	public static void addView(final OverlayView view) {
		try {
			// A view already in the list is ignored, so callbacks hear only about new views.
			if (!views.contains(view)) {
				views.add(view);

				// A view added while running is started at once, matching the views started by
				// startAll.
				if (running)
					view.onStart();

				// A synchronized list must be locked by hand while iterating it.
				synchronized (callbacks) {

					for (ScanCallback c : callbacks)
						c.onViewAdded();
				}
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Stops and removes a view explicitly from the internal view list and calls each {@link ScanCallback} callback with the removed argument.
	 *
	 * @param view View
	 */
	public static void removeView(final OverlayView view) {
		try {
			// onStop is called even if the view was never added.
			view.onStop();
			views.remove(view);

			if (container != null)
				container.removeView(view);

			synchronized (callbacks) {

				for (ScanCallback c : callbacks)
					c.onViewRemoved(view);
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Creates a new container holding all added views, detaching them from the previous container.
	 *
	 * @param context Context
	 * @return The new container, or {@code null} on failure
	 */
	public static PreviewContainer attachContainer(Context context) {
		try {
			// An Android view can have only one parent, so views are detached from the old
			// container before being added to the new one.
			if (container != null)
				for (OverlayView v : views)
					container.removeView(v);

			container = new PreviewContainer(context);

			// A single params object is shared by all views, and each fills the container.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

			for (OverlayView v : views)
				container.addView(v, params);

			return container;
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}

		// This is reached only after an exception. By then container may already hold the new
		// instance.
		return null;
	}

	/**
	 * Calls {@code onReady()} on each {@link ScanCallback} callback.
	 * Users must call this method when the preview is ready.
	 */
	public static void notifyReady() {
		try {
			// An exception from one callback ends the loop, and later callbacks are skipped.
			for (ScanCallback callback : callbacks)
				callback.onReady();
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Adds a {@link ScanCallback} object to the internal callback list.
	 *
	 * @param callback The callback
	 */
	public static void addCallback(final ScanCallback callback) {
		try {
			callbacks.add(callback);
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Removes a {@link ScanCallback} object from the internal callback list.
	 *
	 * @param callback The callback
	 */
	public static void removeCallback(final ScanCallback callback) {
		try {
			callbacks.remove(callback);
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Starts all views added to the internal list.
	 * Users must call this method when the preview should be started.
	 */
	public static void startAll() {
		try {
			// The flag is set first, so addView starts any view added from now on.
			running = true;

			synchronized (views) {

				for (OverlayView v : views)
					v.onStart();
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Stops all {@link OverlayView} views added to the internal list.
	 * Users must call this method when the preview should be stopped.
	 */
	public static void stopAll() {
		try {
			// The flag is cleared first, so dispatches stop reaching views.
			running = false;

			synchronized (views) {

				for (OverlayView v : views)
					v.onStop();
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Calls {@link OverlayView#onResults(DecodeResult[])} on each added view while running.
	 *
	 * @param results {@code DecodeResult} array
	 */
	public static void dispatchResults(final DecodeResult[] results) {
		try {
			synchronized (views) {

				for (OverlayView v : views) {

					// The flag is checked per view, so results are dropped whenever the registry
					// is stopped.
					if (running)
						v.onResults(results);
				}
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Calls {@link OverlayView#onFrame(byte[], int, int)} on each added view while running.
	 *
	 * @param nv21 NV21 data
	 * @param videoFormat Passed on unchanged
	 * @param previewFormat Passed on unchanged
	 */
	public static void dispatchFrame(final byte[] nv21, int videoFormat, int previewFormat) {
		try {
			synchronized (views) {
				for (OverlayView v : views) {

					if (running)
						v.onFrame(nv21, videoFormat, previewFormat);
				}
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Iterates over the added views without changing them.
	 */
	public static void checkViews() {
		try {
			synchronized (views) {

				for (OverlayView ov : views) {}
			}
		}
		catch (Exception ex){
			ErrorLog.log(ex);
		}
	}
}
