/*
 * Static drawing helpers: one centres a size around a per-mille position, the other draws a
 * coloured frame around a bitmap into a new, larger bitmap.
 */
package com.zenlaro.client.android.ui.frame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public final class FrameRenderer {

	/**
	 * Example: permille 500, total 1080, size 100 gives 540 - 50 = 490; the product must fit in an
	 * int.
	 */
	public static int computeOffset(int permille, int total, int size) {
		return permille * total / 1000 - size / 2;
	}

	public static Bitmap addBorder(Bitmap source, byte borderWeight, byte borderType, int color) {
		Bitmap result = null;
		if(source != null) {
			int strokeWidth;
			if(borderWeight == 0) {
				strokeWidth = dpToPx(1);
			} else if(borderWeight == 2) {
				strokeWidth = dpToPx(3);
			} else {
				strokeWidth = dpToPx(2);
			}

			Paint.Style style = Paint.Style.STROKE;
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			// Masking drops the alpha, so the border is always opaque; 0x80FF0000 becomes #FF0000.
			int borderColor = Color.parseColor(String.format("#%06X", new Object[] {Integer.valueOf(color & 16777215)}));
			int backgroundColor = 0;
			int cornerRadius = 0;
			// types 3 and 4 round the corners by the stroke width plus 20, type 3 also fills the frame
			switch(borderType) {
				case 1: {
					backgroundColor = borderColor;
					break;
				}
				case 2: {
					break;
				}
				case 3: {
					style = Paint.Style.FILL;
					cornerRadius = strokeWidth + 20;
					break;
				}
				case 4: {
					cornerRadius = strokeWidth + 20;
					break;
				}
				default: {
					cornerRadius = 20;
					backgroundColor = borderColor;
				}
			}

			// Example: a 100x50 source with a 2 px stroke and type 4 (radius 22) gives 100+4+11 =
			// 115 by 50+4+11 = 65.
			result = Bitmap.createBitmap(source.getWidth() + strokeWidth * 2 + cornerRadius / 2, source.getHeight() + strokeWidth * 2 + cornerRadius / 2, config);
			Canvas canvas = new Canvas(result);
			canvas.drawColor(backgroundColor);
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setAntiAlias(true);
			paint.setColor(borderColor);
			paint.setStyle(style);
			paint.setStrokeWidth(strokeWidth);
			// Insetting by half the stroke keeps the whole stroke inside the bitmap; the source is
			// then centred over it.
			canvas.drawRoundRect(new RectF(strokeWidth / 2, strokeWidth / 2, result.getWidth() - strokeWidth / 2, result.getHeight() - strokeWidth / 2), ((float)cornerRadius), ((float)cornerRadius), paint);
			canvas.drawBitmap(source, (result.getWidth() - source.getWidth()) / 2, (result.getHeight() - source.getHeight()) / 2, new Paint());
		}

		return result;
	}

	private static int dpToPx(int dp) {
		// Truncates; at density 2.625, 2 dp gives 5 px.
		return ((int)(dp * Resources.getSystem().getDisplayMetrics().density));
	}
}
