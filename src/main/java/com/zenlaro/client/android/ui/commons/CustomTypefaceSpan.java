package com.zenlaro.client.android.ui.commons;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface, such as the custom font of a hint.
 */
public final class CustomTypefaceSpan extends MetricAffectingSpan {
	private final Typeface typeface;

	public CustomTypefaceSpan(final Typeface typeface) {
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(final TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(final TextPaint paint) {
		apply(paint);
	}

	private void apply(final Paint paint) {
		paint.setTypeface(typeface);
	}
}
