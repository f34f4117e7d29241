/*
 * Renders barcode drawing commands onto an in-memory RGB_565 bitmap. drawPage must be called
 * first, because it creates the bitmap and canvas that drawRect and drawText paint on. Coordinates
 * and sizes are converted to pixels with the configured scale. The canvas is rotated so that
 * drawing in page coordinates fits the 90, 180 and 270 orientations.
 */
package com.zenlaro.client.android.render.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.bridelin.zenlaro.client.barcode.BarcodeSize;
import com.bridelin.zenlaro.client.barcode.Justification;
import com.bridelin.zenlaro.client.barcode.canvas.AbstractBarcodeCanvas;
import com.bridelin.zenlaro.client.barcode.util.UnitConversion;

import java.io.OutputStream;

public final class BitmapBarcodeRenderer extends AbstractBarcodeCanvas
{
	public final OutputStream output;
	private final String label;
	private final int scale;
	private final boolean origin = false;
	private final int mode = 0;

	private Canvas canvas;
	public Bitmap bitmap;

	private final Paint paint;
	private final Context context;

	public BitmapBarcodeRenderer(OutputStream output, String label, int scale, Context context) {
		this.output = output;
		this.label = label;
		this.scale = scale;

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL_AND_STROKE);

		this.context = context;
	}

	@Override
	public final void drawPage(BarcodeSize size) {
		super.drawPage(size);

		// Values other than 90, 180 and 270 leave the canvas unrotated.
		final int orientation = BarcodeSize.normalizeOrientation(this.orientation);
		final double width = UnitConversion.toPixels(size.getWidth(orientation), this.scale);
		final double height = UnitConversion.toPixels(size.getHeight(orientation), this.scale);

		bitmap = Bitmap.createBitmap(UnitConversion.toPixels(size.getWidth(orientation), this.scale), UnitConversion.toPixels(size.getHeight(orientation), this.scale), Config.RGB_565);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// Canvas.rotate expects degrees
		switch (orientation) {
		// After the -90 rotation and the shift by -height, a drawing point (x, y) lands at pixel
		// (y, height - x), so (0, 0) maps to the bottom-left corner.
		case 90:
			canvas.rotate(-90f);
			canvas.translate((float) -height, 0);
			break;
		// A point (x, y) lands at (width - x, height - y), turning the page upside down.
		case 180:
			canvas.rotate(-180f);
			canvas.translate((float) -width, (float) -height);
			break;
		// A point (x, y) lands at (width - y, x).
		case 270:
			canvas.rotate(-270f);
			canvas.translate((float) 0, (float) -width);
			break;
		}
	}

	/**
	 * Fills a black rectangle whose top-left corner is (x, y); each value is converted to pixels
	 * separately before the far edges are added.
	 */
	@Override
	public final void drawRect(double x, double y, double w, double h) {
		final int left = UnitConversion.toPixels(x, this.scale);
		final int upper = UnitConversion.toPixels(y, this.scale);
		final int width = UnitConversion.toPixels(w, this.scale);
		final int height = UnitConversion.toPixels(h, this.scale);

		canvas.drawRect(left, upper, left + width, upper + height, paint);
	}

	/**
	 * The shift is the pixel value of y minus that of x minus the measured text width. CENTER and
	 * JUSTIFY halve it, RIGHT uses it whole and any other alignment drops it. With y = 100 px, x =
	 * 20 px and text 40 px wide the shift is 40, so centered text starts at 20 + 20 = 40.
	 */
	@Override
	public final void drawText(String s, double x, double y, double w, double fontSize, Justification alignment) {
		final int upper = UnitConversion.toPixels(x, this.scale);
		final int left = UnitConversion.toPixels(y, this.scale);
		final int width = UnitConversion.toPixels(w, this.scale);

		final Paint localPaint = new Paint();
		localPaint.setTextSize(UnitConversion.toPixels(fontSize, this.scale));
		localPaint.setTextAlign(Paint.Align.LEFT);
		float adjustment = left - upper - localPaint.measureText(s);

		if (alignment == Justification.JUSTIFY) {
			if (s.length() > 1) {
				adjustment /= 2f;
			} else {
				adjustment /= 2f;
			}
		} else if (alignment == Justification.CENTER) {
			adjustment /= 2f;
		} else if (alignment != Justification.RIGHT) {
			adjustment = 0;
		}

		// The baseline is placed at the pixel value of w.
		canvas.drawText(s, upper + adjustment, width, localPaint);
	}

}
