/*
 * Measures the text heights of four text styles once, using a throwaway TextView styled by
 * ViewStyler. It publishes them, together with minimum sizes and small gaps, as static fields. The
 * fields stay 0 until an instance is constructed, and each new instance overwrites them.
 */
package com.zenlaro.client.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * Supply text element dimensions.
 *
 */
public final class TextMetrics {
	public static int textHeightSmall =0;
	public static int textHeightMedium=0;
	public static int textHeightLarge =0;
	public static int textHeightXLarge=0;
	public static int minInsetTop     =0;
	public static int minStrokeWidth  =0;

	public static int iconSpacing=0;
	public static int paddingSmall=0;
	public static int gapSmall=0;
	public static int gapMedium=0;

	public static Typeface typeface = null;

	public TextMetrics(Context context) {
		TextView helperTextLabel = new TextView(context);
		ViewStyler.applyTextStyleWithFallbackColor(helperTextLabel, new Color2((byte) 1, (byte) 0), Color.BLACK);
		Paint.FontMetrics metricsS = helperTextLabel.getPaint().getFontMetrics();
		// Each height is the font's top-to-bottom extent plus 18 dp; top is negative, hence the
		// minus. For example, top −20 and bottom 5 give 25 px, and if 18 dp converts to 36 px the
		// height is 25 + 36 = 61.
		textHeightSmall= (int)(-metricsS.top+metricsS.bottom+DisplayUtils.dpToPx(18));

		ViewStyler.applyTextStyleWithFallbackColor(helperTextLabel, new Color2((byte) 1, (byte) 1), Color.BLACK);
		Paint.FontMetrics metricsM = helperTextLabel.getPaint().getFontMetrics();
		textHeightMedium= (int)(-metricsM.top+metricsM.bottom+DisplayUtils.dpToPx(18));

		ViewStyler.applyTextStyleWithFallbackColor(helperTextLabel, new Color2((byte) 1, (byte) 2), Color.BLACK);
		Paint.FontMetrics metricsL = helperTextLabel.getPaint().getFontMetrics();
		textHeightLarge= (int) (-metricsL.top+metricsL.bottom+DisplayUtils.dpToPx(18));

		ViewStyler.applyTextStyleWithFallbackColor(helperTextLabel, new Color2((byte) 1, (byte) 3), Color.BLACK);
		Paint.FontMetrics metricsXL = helperTextLabel.getPaint().getFontMetrics();
		textHeightXLarge= (int) (-metricsXL.top+metricsXL.bottom+DisplayUtils.dpToPx(18));

		minInsetTop=(int)DisplayUtils.dpToPx(1);
		// Keeps the inset at least 1 px even if the converted value truncates to 0.
		minInsetTop=minInsetTop>0?minInsetTop:1;

		// minimum stroke width
		minStrokeWidth=(int)DisplayUtils.dpToPx(1.5f);
		// Keeps the stroke at least 2 px: if the converted 1.5 dp truncates to 1, it is raised to
		// 2.
		minStrokeWidth=minStrokeWidth<2?2:minStrokeWidth;

        iconSpacing = (int)DisplayUtils.dpToPx(6);
        paddingSmall = (int)DisplayUtils.dpToPx(3);
        gapSmall = (int)DisplayUtils.dpToPx(3);
        gapMedium = (int)DisplayUtils.dpToPx(3);
    }
}
