/*
 * Ties the shared camera's preview to the life of a surface, and decodes frames. surfaceCreated
 * starts the preview, tells ScannerRegistry it is ready, and installs one reusable frame buffer
 * with PreviewFrameCallback. surfaceChanged matches the camera orientation to the display.
 * surfaceDestroyed stops the scanners, swaps the focus mode and back, stops the preview, and
 * releases the camera when keepOpen is false. Preview frames and taken pictures both pass through
 * decodeFrame, which records the frame on the controller, decodes it, sends the results and paces
 * autofocus; previewActive gates both decoding and buffer requeueing.
 */
package com.honeywell.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.honeywell.logging.ErrorLog;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.DecodeResult;
import com.honeywell.overlay.ScannerRegistry;

import java.nio.ByteBuffer;
import java.util.List;

public final class PreviewSurface extends SurfaceView implements Camera.PictureCallback, SurfaceHolder.Callback {
	// Generalized preview class
	// Handles surface events and performs decoding

	// Member variables
	Boolean previewActive = false;
	/**
	 * Frames seen since the last autofocus request. It starts at 1, so the first request comes one
	 * frame sooner than later ones.
	 */
	private int focusCounter = 1;
	CameraController controller = null;
	private DecodeManager decoder = null;
	Context context = null;
	private SurfaceHolder surfaceHolder = null;
	Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);
	Camera.ErrorCallback errorCallback = new CameraErrorCallback(this);

	// Constructor
	public PreviewSurface(Context context) {
		super(context);
		this.context = context;
		ErrorLog.trace();

		try {
			// Configure
			this.controller = CameraController.getInstance(this.context);
			this.decoder = DecodeManager.getInstance(this.context);

			// With keepOpen true, getInstance has already opened the camera. Otherwise the
			// previous surface released it, so this surface reopens it.
			if (!this.controller.keepOpen) {
				this.controller.openCamera();
			}

			// Configure Surface
			SurfaceHolder holder = this.getHolder();
			holder.addCallback(this); // So that the preview can start and close with surface.
			// Deprecated and ignored from API 11 on, but older devices need it.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // Requirement on older devices.
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	// Surface lifecycle event handling
	// Surface Created
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// The buffer is added before the buffered callback is set; with no buffer queued, no
		// frames are delivered. PreviewFrameCallback requeues the same buffer after each frame, so
		// only one frame is in flight at a time.
		this.surfaceHolder = holder;
		ErrorLog.trace();

		try {
			// This is called as soon as the preview surface is created onscreen.
			// Start up the Surface preview.
			if (this.startPreview(this.surfaceHolder)) {
				ScannerRegistry.notifyReady();
				this.controller.camera.addCallbackBuffer(this.controller.frameBuffer);
				this.controller.camera.setPreviewCallbackWithBuffer(this.previewCallback);
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	// Surface Changed
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		ErrorLog.trace();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		CameraController cc = this.controller;
		int rotation = wm.getDefaultDisplay().getRotation();
		ErrorLog.trace();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0;		break;
			case Surface.ROTATION_90: degrees = 90;		break;
			case Surface.ROTATION_180: degrees = 180;	break;
			case Surface.ROTATION_270: degrees = 270;	break;
		}
		try {
			int result = -1;
			if (Build.VERSION.SDK_INT >= 9) {
				result = CameraController.computeDisplayOrientation(cc.cameraId, degrees);
			} else {
				// Assumes a back camera mounted at 90 degrees: display rotation 90 gives
				// (90-90+360)%360 = 0.
				result = (90 - degrees + 360) % 360;
			}
			cc.camera.setDisplayOrientation(result);
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	// Surface Destroyed
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		ErrorLog.trace();

		try {
			// Surface is destroyed when the preview is dismissed or the display backgrounds.
			ScannerRegistry.stopAll();
			if (this.controller.cameraOpen) {
				// Switch to a fixed focus mode, then restore the previous one.
				CameraController cc = this.controller;
				try {
					cc.camera.cancelAutoFocus();
					Camera.Parameters params = cc.camera.getParameters();
					String oldModeStr = params.getFocusMode();
					List<String> supported = params.getSupportedFocusModes();
					// Tries infinity, then continuous-video, then continuous-picture. If none is
					// supported, the mode is unchanged and both setParameters calls reapply it.
					if (supported.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
					} else if (supported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					} else if (supported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					}
					cc.camera.setParameters(params);
					// Putting the old mode back means the parameters cached by releaseCamera keep
					// the mode chosen in configureParameters.
					params.setFocusMode(oldModeStr);
					cc.camera.setParameters(params);
				} catch (Exception ex) {
					ErrorLog.logException(ex);
				}
				// Stop preview, except on model C771.
				if (!Build.MODEL.equals("C771")) {
					this.controller.camera.stopPreview();
				}

				// Close camera.
				if (!this.controller.keepOpen) {
					// Cleared before the release, so a late frame callback neither decodes nor
					// requeues the buffer on the released camera.
					this.previewActive = false;
					this.controller.releaseCamera();
				}
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	/**
	 * The picture is decoded to a 4-byte-per-pixel bitmap. Taking the third byte of each pixel
	 * (index 4g+2) gives one 8-bit color channel as a single-plane image. Taking a picture stops
	 * the preview, so it is restarted after decoding.
	 */
	@TargetApi(12)
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		Bitmap pic = BitmapFactory.decodeByteArray(data, 0, data.length);
		ByteBuffer buffer = ByteBuffer.allocate(pic.getByteCount());
		pic.copyPixelsToBuffer(buffer);
		byte[] rgbArray = buffer.array();
		byte[] bArray = new byte[pic.getWidth() * pic.getHeight()];
		int marker = 2;
		for (int g = 0; g < bArray.length; g++) {
			bArray[g] = rgbArray[marker];
			marker += 4;
		}

		this.decodeFrame(bArray, pic.getWidth(), pic.getHeight());
		camera.startPreview();
	}

	// Preview
	// Start the preview
	private Boolean startPreview(SurfaceHolder holder) {
		ErrorLog.trace();
		// Returns false only when one of the calls below throws. previewActive is set before them
		// and stays true even then.
		Boolean started = true;

		try {
			this.previewActive = true;

			// Start Preview
			this.controller.camera.setErrorCallback(this.errorCallback);
			this.controller.camera.setPreviewDisplay(holder);
			CameraController cc = this.controller;
			ErrorLog.trace();
			// Lets code that holds the controller pass this surface to takePicture.
			cc.pictureCallback = (Camera.PictureCallback)this;
			this.controller.camera.startPreview();
		} catch (Exception ex) {
			ErrorLog.logException(ex);
			started = false;
		}

		return started;
	}

	// Auto Focus
	private void requestAutoFocus(boolean force) {
		// Request an autofocus based on the autofocus method and the timer
		try {
			// Autofocus runs only while decoding is enabled and frames produce no result. With an
			// interval of 8, the counter goes 1→2…8, triggers and resets to 0. A forced call, made
			// when a barcode is decoded, resets the count and never triggers.
			if ((this.previewActive) && (this.controller.autoFocusSupported)) {
				if ((!this.decoder.decodeEnabled) || (force)) {
					this.focusCounter = 0;
				}
				// Increment focus counter
				if ((++this.focusCounter >= CameraController.getFocusInterval()) && (!force)) {
					this.focusCounter = 0;

					this.controller.camera.autoFocus(null);
				}
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	// Decode a frame and dispatch any results.
	final synchronized void decodeFrame(byte[] bytes, int width, int height) {
		// Synchronized, so a taken picture and a preview frame are never decoded at the same time.
		// lastFrame holds the array passed in, not a copy.
		try {
			CameraController cc = this.controller;
			cc.lastFrame = bytes;
			cc.frameWidth = width;
			cc.frameHeight = height;
			DecodeResult[] results = this.decoder.decode(bytes, width, height);

			if (results.length > 0) {
				ScannerRegistry.dispatchResults(results);
				this.requestAutoFocus(true);
			} else {
				ScannerRegistry.checkViews();
				this.requestAutoFocus(false);
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}
}
