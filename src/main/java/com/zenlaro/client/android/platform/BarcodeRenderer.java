/*
 * Renders a barcode to PNG bytes. Data built from the filename, size, type and attribute name
 * feeds a generator from BarcodeFactory with its default settings. The generator's bean draws
 * through a bitmap renderer that also gets the display density, and the resulting bitmap is
 * compressed into memory. Every failure path returns an empty array instead of throwing, so
 * callers must treat zero length as failure.
 */
package com.zenlaro.client.android.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bridelin.zenlaro.client.barcode.BarcodeException;
import com.bridelin.zenlaro.client.barcode.BarcodeFactory;
import com.bridelin.zenlaro.client.barcode.data.BarcodeData;
import com.bridelin.zenlaro.client.barcode.data.BarcodeGenerationException;
import com.bridelin.zenlaro.client.barcode.data.BarcodeSource;
import com.bridelin.zenlaro.client.barcode.impl.AbstractBarcodeBean;
import com.bridelin.zenlaro.client.barcode.impl.ConfigurableBarcodeGenerator;
import com.bridelin.zenlaro.client.context.geo.GeoLookup;
import com.zenlaro.client.android.render.bitmap.BitmapBarcodeRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BarcodeRenderer implements GeoLookup {
	private final Context context;

	public BarcodeRenderer(Context context) {
		this.context = context;
	}

	@Override
	public final byte[] createBarcodeImage(String barcodeType, String outputLabel, String attributeName, double width, double height, String filename) {
		BarcodeData textProvider = new BarcodeData(filename, width, height, barcodeType, attributeName);
		// The source is built from the type and the values held by the BarcodeData, not from the
		// raw arguments.
		BarcodeSource barcodeSource = new BarcodeSource(barcodeType, textProvider.values);

		ConfigurableBarcodeGenerator barcodeGenerator;
		try {
			barcodeGenerator = BarcodeFactory.create(barcodeSource, BarcodeFactory.defaults().settings);
		} catch (BarcodeGenerationException e) {
			e.printStackTrace();
			// An empty array is the failure signal for both generator-creation exceptions.
			return new byte[0];
		} catch (BarcodeException e) {
			e.printStackTrace();
			return new byte[0];
		}

		AbstractBarcodeBean barcodeBean = barcodeGenerator.getBean();

		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		// The density in dots per inch is passed to the renderer along with the context.
		final int densityDpi = metrics.densityDpi;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			BitmapBarcodeRenderer bitmapBarcodeRenderer = new BitmapBarcodeRenderer(byteArrayOutputStream, outputLabel, densityDpi, context);
			barcodeBean.generateBarcode(bitmapBarcodeRenderer, attributeName);
			// PNG is lossless, so the quality argument 80 has no effect on the output.
			bitmapBarcodeRenderer.bitmap.compress(Bitmap.CompressFormat.PNG, 80, bitmapBarcodeRenderer.output);
			try {
				bitmapBarcodeRenderer.output.flush();
				bitmapBarcodeRenderer.output.close();
			} catch (IOException e) {
				// ignored
			}
			// This return value is fixed before the finally block closes the stream. Closing a
			// ByteArrayOutputStream does not clear bytes that were already copied.
			return byteArrayOutputStream.toByteArray();
		} catch (Throwable t) {
			t.printStackTrace();
			return new byte[0];
		} finally {
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return new byte[0];
			}
		}
	}
}
