package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public final class WrappingLayout extends LinearLayout {

	
	/**
	 * Set by setWrapping. onSizeChanged reacts only when this is set and a wrap has completed.
	 */
	private boolean wrapRequested = false;
	
	boolean wrapDone = false;
	// Set by the check that wraps; the check that the wrap schedules then marks it done.
	private boolean wrapPending = false;
	// Height above which the fallback height is used instead of wrapping the content.
	int maxHeight;
	int fallbackHeight = 0;

	// Wraps the content if it fits into maxHeight, otherwise uses the fallback height.
	static void applyWrapping(WrappingLayout layout) {

		// Reset so that onSizeChanged does not re-arm until markWrapDone runs.
		layout.wrapDone = false;
		layout.measure(-1, -2);
		// Content taller than maxHeight gets the fixed fallbackHeight, which is 0 by default;
		// otherwise it wraps. Both cases schedule a pre-draw check.
		if (layout.getMeasuredHeight() > layout.maxHeight) {
			layout.setLayoutParams(new LinearLayout.LayoutParams(-1, layout.fallbackHeight));
			layout.scheduleWrapCheck();
			Log.i("movii", "- not  WRAPPED");
		} else {
			layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			layout.scheduleWrapCheck();
			Log.i("movii", "+ WRAPPED");
		}
	}

	static boolean markWrapDone(WrappingLayout layout) {

		layout.wrapDone = true;
		return true;
	}
	
	/**
	 * Runs on each wrap check: a first check wraps, and the check that applyWrapping schedules
	 * after it marks the wrap done, so the two do not call each other without end.
	 */
	final void applyWrap() {

		if (this.wrapPending) {
			this.wrapPending = false;
			markWrapDone(this);
		} else {
			this.wrapPending = true;
			applyWrapping(this);
		}
	}

	public WrappingLayout(Context context) {
		super(context);
	}

	public final void setWrapping(boolean flag) {

		Log.i("movii", "wrapViewIfNecessary");
		this.wrapRequested = flag;
		// Each call with true adds another listener, and only while the observer is alive.
		if (flag && this.getViewTreeObserver().isAlive()) {
			
			this.getViewTreeObserver().addOnGlobalLayoutListener(new HeightLayoutListener(this));
		}
	}

	final void scheduleWrapCheck() {

		if (this.getViewTreeObserver().isAlive()) {

			this.getViewTreeObserver().addOnPreDrawListener(new DeferredPreDrawListener(this));
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldW, int oldH) {

		// After a completed wrap, a size change queues a new pre-draw check.
		if (this.wrapDone
				&& this.wrapRequested
				&& this.getViewTreeObserver().isAlive()) {
			
			this.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));
		}
	}
}
