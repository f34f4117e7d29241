/*
 * Rebuilds the background of one segment box from its current valid, compact, cornerMode and
 * editable state, and uses the invalid-field drawable whenever valid is false.
 * SegmentEditText.setValidationError posts it, so the swap happens later on the view's thread.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.graphics.drawable.StateListDrawable;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.ViewStyleFactory;

final class BoxBackgroundUpdater implements Runnable {

	final SegmentEditText box;

	BoxBackgroundUpdater(SegmentEditText box) {
		this.box = box;
	}
	
	// Runnable

	@Override
	public final void run() {
		
		StateListDrawable drawable = null;
		
		if(!this.box.valid) {
			drawable = ViewStyleFactory.createInvalidTextFieldDrawable(this.box.colorScheme, this.box.compact,
					this.box.cornerMode, this.box.editable);
		} else {
			drawable = ViewStyleFactory.createTextFieldDrawable(this.box.colorScheme, this.box.compact,
					this.box.cornerMode,this.box.editable);
		}
		
		// The drawable is rebuilt in full on every run, so colour-scheme or corner changes made
		// since the last run are picked up too.
		ViewUtils.setBackground(this.box, drawable);
	}
}
