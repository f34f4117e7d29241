/*
 * Margin layout params with an extra gravity field that defaults to -1. FlowLayout reads that
 * field in onLayout, and -1 fails Gravity.isVertical, so such a cell stays at the top of its line.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class FlowLayoutParams extends ViewGroup.MarginLayoutParams {

	public int gravity = -1;

	public FlowLayoutParams(int width, int height) {
		super(width, height);
	}

	public FlowLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayoutParams(ViewGroup.LayoutParams params) {
		super(params);
	}
}
