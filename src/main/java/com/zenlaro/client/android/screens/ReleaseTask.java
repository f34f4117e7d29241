/*
 * Runnable posted on the main looper by BarcodeCaptureView.scheduleRelease that undoes onGranted's
 * setup. It unregisters the view from the decoder overlay and BarcodeScanView, recycles and clears
 * the captured bitmaps, and calls into the decoder and camera. Any exception is logged, and a
 * partial release is not retried.
 */
package com.zenlaro.client.android.screens;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Releases the barcode decoder, the captured bitmaps and the camera
 */

final class ReleaseTask implements Runnable {
	final BarcodeCaptureView host;
	ReleaseTask(final BarcodeCaptureView host) {
		this.host = host;
	}
	@Override
	public final void run() {
		try {
			if (this.host.scanner != null) {
				final com.honeywell.barcode.d decoder = this.host.scanner;
				try {
					com.honeywell.b.a_2.a();
					decoder.b.b(this.host);
					// Mirrors onGranted: d.b runs only once no result listeners remain.
					if (decoder.b.getResultListeners().size() == 0) {
						com.honeywell.barcode.d.b(decoder.b);
					}
				} catch (Exception e) {
					com.honeywell.b.a_2.a(e);
				}
				this.host.input.removeResultListener(this.host);
				com.honeywell.barcode.d.b(this.host.input);
				// Free bitmaps
				for (final Bitmap b: this.host.bitmaps) {
					b.recycle();
				}
				this.host.bitmaps.clear();
				this.host.scanner.b(this.host.symbologyConfig.getHeaderIds());
				com.honeywell.camera.a_2.a(this.host.getContext()).d();
			}
		} catch (Exception e) {
			Log.e(this.host.tag,"Exception " + e.toString());
		}

	}
}
