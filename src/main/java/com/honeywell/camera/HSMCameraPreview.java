/*
 * Full-screen activity that shows the preview layout and keeps the screen on. From onStart to
 * onStop it is registered with ScannerRegistry as a scan callback. When onReady fires, it stops
 * the shared camera's preview, stops all scanners and closes itself.
 */
package com.honeywell.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.honeywell.logging.ErrorLog;
import com.honeywell.barcode.ResourceLoader;
import com.honeywell.overlay.OverlayView;
import com.honeywell.overlay.ScanCallback;
import com.honeywell.overlay.ScannerRegistry;

public class HSMCameraPreview extends Activity implements ScanCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ErrorLog.trace();

		try {
			super.onCreate(savedInstanceState);
			ErrorLog.trace();

			try {
				// requestWindowFeature must run before setContentView, or Android throws.
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// The layout is looked up by name at runtime, so a failed lookup is logged here
				// instead of ending onCreate with an exception.
				this.setContentView(ResourceLoader.getResourceId(this.getApplication(), "layout", "hsm_preview"));

			} catch (Exception ex) {
				ErrorLog.logException(ex);
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration follows onStart and onStop, so callbacks arrive only while the activity is
		// started.
		ScannerRegistry.addCallback(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		ScannerRegistry.removeCallback(this);
	}

	@Override
	public void onBackPressed() {
		ErrorLog.trace();

		try {
			this.finish();
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	@Override
	public final void onReady() {
		CameraController.getInstance(this).camera.stopPreview();
		ScannerRegistry.stopAll();
		this.finish();
	}
	@Override
	public final void onViewAdded() {
	}
	@Override
	public final void onViewRemoved(OverlayView view) {
	}

}
