/*
 * Frame layout that holds overlay views and can draw on itself.
 */
package com.honeywell.overlay;

import android.content.Context;
import android.widget.FrameLayout;

public final class PreviewContainer extends FrameLayout {
	
	public PreviewContainer(Context context) {
		super(context);
		
		// Layouts skip their own drawing by default; clearing this flag enables it.
		this.setWillNotDraw(false);
	}
}
