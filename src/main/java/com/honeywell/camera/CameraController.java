/*
 * Keeps one shared Android camera for the process. getInstance builds the controller on its first
 * call, and that build opens a camera: the front camera only when no back camera was found,
 * otherwise the default camera, retried up to ten times. The first successful open works out the
 * preview size, frame rate, ISO, focus, format, zoom and picture size, and caches the result in
 * parameters. Later opens reapply that cache, and releaseCamera refreshes it from the live camera
 * before releasing. The preview classes read and write the public fields directly, so they must
 * check cameraOpen before they use camera.
 */
package com.honeywell.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.honeywell.logging.ErrorLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CameraController {
	// Singleton Instance
	private static CameraController instance = null;

	// Camera variables
	public int frameWidth, frameHeight;
	/**
	 * Null until an open succeeds. releaseCamera does not clear it, so after a release it still
	 * points at the released camera while cameraOpen is false.
	 */
	public Camera camera;
	/**
	 * Cached settings. configureParameters fills it, releaseCamera refreshes it, and openCamera
	 * reapplies it on every open after the first.
	 */
	private Camera.Parameters parameters;

	private Boolean preferFront = false;
	public Boolean cameraOpen = false;
	public Boolean busy = false;
	public byte[] lastFrame = null;
	/**
	 * Index of the open camera, or -1 before any open. The default-camera path sets it to 0, and
	 * surfaceChanged passes it to computeDisplayOrientation.
	 */
	public int cameraId = -1;
	/**
	 * Each holds the last index found with that facing, or -1 when there is none.
	 */
	private int backCameraId = -1, frontCameraId = -1;
	public Camera.Size previewSize = null;
	Camera.PictureCallback pictureCallback = null;
	/**
	 * Number of decoded frames between autofocus requests in PreviewSurface. It is static, and
	 * reduceFocusInterval only ever lowers it to 4.
	 */
	private static int focusInterval = 8;
	/**
	 * When keepOpen is false, each PreviewSurface opens the camera when it is built and releases
	 * it in surfaceDestroyed. autoFocusSupported is set only when configureParameters finds a
	 * macro or auto focus mode.
	 */
	public boolean keepOpen = true, autoFocusSupported = false; // Whether the camera should stay open or not
	/**
	 * Makes configureParameters run only after the first successful open.
	 */
	private boolean parametersConfigured = false;
	private Context context = null;
	/**
	 * The one buffer passed to addCallbackBuffer. 2592*1200 = 3,110,400 bytes, which is the NV21
	 * size (width*height*3/2) of a 1920x1080 frame.
	 */
	public byte[] frameBuffer = new byte[2592 * 1200];
	public boolean torchOn = false;

	private CameraController(Context context) {
		ErrorLog.trace();
		this.context = context;
		// Building the controller opens the camera, so the first getInstance call blocks for as
		// long as openCamera takes.
		openCamera();
	}
	public static CameraController getInstance(Context context) {
		if (instance == null) {
			instance = new CameraController(context);
		}
		return instance;
	}

	public static void reduceFocusInterval() {
		focusInterval = 4;
	}
	public static int getFocusInterval() {
		return focusInterval;
	}

	/**
	 * Does nothing when cameraOpen is true. Failures are logged, not thrown, and they leave
	 * cameraOpen false.
	 */
	public final void openCamera() {
		ErrorLog.trace();

		try {
			// Check if camera is already open
			if (!cameraOpen) {
				try {
					// Below Gingerbread this scan is skipped and both IDs stay -1, so the method
					// returns below without opening anything.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						// Get camera IDs.
						for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
							Camera.CameraInfo info = new Camera.CameraInfo();
							Camera.getCameraInfo(i, info);
							if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								frontCameraId = i;
							} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								backCameraId = i;
							}
						}
					}
				} catch (Exception ex) {
					ErrorLog.logException(ex);
				}

				// Select front/rear camera.
				if ((frontCameraId >= 0) && (backCameraId == -1)) {
					// The front camera is chosen only when it is the only facing found. With both
					// facings present, preferFront keeps its current value, which starts false.
					this.preferFront = true;
				} else if ((frontCameraId == -1) && (backCameraId >= 0)) {
					this.preferFront = false;
				} else if ((frontCameraId == -1) && (backCameraId == -1)) {
					return;
				}

				// Attempt to open front camera.
				Boolean opened = false;
				if (this.preferFront) {
					opened = this.openFrontCamera();
				}

				// Attempt to open default camera.
				if (!opened) {
					// Reached when the front open failed or was not tried. Camera.open() retries
					// up to ten times and sleeps one second on the calling thread after each
					// failure, so the call can block for about ten seconds.
					this.camera = null;
					for (int i = 0; i < 10; i++){
						try {
							this.camera = Camera.open();
							break;
						} catch (Exception ex) {
							Thread.sleep(1000);
						}
					}

					// True when all ten attempts threw. cameraOpen stays false and a later
					// openCamera can try again.
					if (this.camera == null) {
						return;
					}

					// Set to index 0 whichever camera Camera.open() returned.
					// computeDisplayOrientation later reads the camera info for this index.
					this.cameraId = 0;
				}

				this.cameraOpen = true;

				// Set preview parameters
				if (!this.parametersConfigured) {
					// The first open works out the settings. Later opens, such as the one in
					// restartCamera, reapply the cached set so the settings survive a release.
					this.configureParameters();
					this.parametersConfigured = true;
				} else {
					try {
						if (this.parameters != null) {
							this.camera.setParameters(this.parameters);
						}
					} catch (Exception ex) {
						ErrorLog.logException(ex);
					}
				}
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	public final void releaseCamera() {
		ErrorLog.trace();

		try {
			// Save Parameters
			try {
				// The parameters are read before release, because they cannot be read from a
				// released camera.
				if (this.camera != null) {
					this.parameters = this.camera.getParameters();
				}
			} catch (Exception ex) {
				ErrorLog.logException(ex);
			}

			// Release camera.
			if (this.camera != null) {
				this.camera.release();
				this.cameraOpen = false;
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	/**
	 * Because parametersConfigured is already true, the reopen reapplies the saved parameters
	 * instead of working them out again.
	 */
	public final void restartCamera() {
		ErrorLog.trace();
		releaseCamera();
		openCamera(); // These will keep parameters.
	}

	/**
	 * Falls back to the first supported size when no size passes the filters or the display lookup
	 * throws.
	 */
	private Camera.Size findPreviewSize() {
		ErrorLog.trace();
		Camera.Size target = null;

		// List supported preview sizes.
		List<Camera.Size> supported = this.camera.getParameters().getSupportedPreviewSizes();
		target = supported.get(0);

		try {
			// Get device size
			WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// The long side goes in x so the ratio is at least 1, like the landscape sizes the
			// camera lists; a 1280x720 display gives 1.78.
			Point orig = new Point(Math.max(display.getWidth(), display.getHeight()), Math.min(display.getWidth(), display.getHeight()));
			float origRatio = (float)orig.x / (float)orig.y;

			int minDiff = Integer.MAX_VALUE;

			// Find the preview size closest to one megapixel with an aspect ratio similar to the device's.
			for (Camera.Size size : supported) {
				float ratio = (float)size.width / (float)size.height;
				// Signed distance below one megapixel: 640x480 (307,200) gives 692,800, 1280x720
				// (921,600) gives 78,400, and 1920x1080 gives -1,073,600.
				int resRatio = 1000000 - (size.width * size.height);
				Boolean consider = true;

				// Skip res ratios that are excessively stretched.
				float ratioDelta = 0.40f;
				if (Math.abs(origRatio - ratio) > ratioDelta) {
					consider = false; // Skip ratios that are not similar to the device's.
				}
				// Together with the 640*480 floor, only sizes of 307,200 to 921,600 pixels pass.
				// On a 16:9 display, 640x480 fails the ratio test (1.78 vs 1.33), 1920x1080 is too
				// large, and 1280x720 is chosen.
				if (resRatio < 78400) {
					consider = false; // Skip resolutions less than 78400 pixels below one megapixel.
				}
				if ((size.width * size.height) > 2073600) {
					consider = false; // Skip resolutions that are too large to perform on. (1920x1080)
				}
				if ((size.width * size.height) < (640 * 480)) {
					consider = false; // Skip resolutions that are below the minimum.
				}

				// Every size that passes has a positive resRatio, so the largest one wins; on a
				// tie the earlier size is kept.
				if (consider && (Math.abs(resRatio) < minDiff)) {
					target = size;
					minDiff = Math.abs(resRatio);
				}
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}

		return target;
	}
	/**
	 * An exception in the outer block skips every step after it, and then no parameters are
	 * applied or cached.
	 */
	@TargetApi(9)
	private void configureParameters() {
		ErrorLog.trace();

		try {
			// Configure parameters
			Camera.Parameters newParams = this.camera.getParameters();
			// For device models whose name contains this text, the size search, frame-rate scan
			// and ISO step are skipped: the first preview size is used at a fixed 30 fps.
			if (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("glass")) {
				Camera.Size size = newParams.getSupportedPreviewSizes().get(0);
				newParams.setPreviewSize(size.width, size.height);
				this.previewSize = size;
				newParams.setPreviewFpsRange(30000, 30000);
			} else {
				// Get Preview Size
				Camera.Size previewSize = this.findPreviewSize();
				newParams.setPreviewSize(previewSize.width, previewSize.height);
				this.previewSize = previewSize;

				// Set preview FPS.
				try {
					if (Build.VERSION.SDK_INT >= 9) {
						List<int[]> ranges = newParams.getSupportedPreviewFpsRange();
						if (ranges != null) {
							// Values are fps times 1000. The supported range with the highest
							// maximum is used, preferring the highest minimum: ranges
							// {15000,30000} and {30000,30000} give 30000,30000.
							int preferFps = 0;
							int preferMin = 0;
							for (int[] range : ranges) {
								if (range.length == 2) {
									int fps = Math.max(range[0], range[1]);
									int min = Math.min(range[0], range[1]);
									if (fps > preferFps || (fps == preferFps && min > preferMin)) {
										preferFps = fps;
										preferMin = min;
									}
								}
							}
							newParams.setPreviewFpsRange(preferMin, preferFps);
						}
					}
				} catch (Exception ex) {
					ErrorLog.logException(ex);
				}

				// Select ISO 800 when it is supported.
				String values = newParams.get("iso-values");
				// "iso-values" is not one of the typed Camera.Parameters getters. get returns null
				// when the driver does not list it, and ISO is then left unchanged.
				if (values != null) {
					String[] valueArray = values.split(",");
					if (valueArray != null && valueArray.length > 0) {
						for (String val : valueArray) {
							// Accepts "800", or "ISO800" in any letter case. The first match in
							// the driver's list wins.
							if (val.equals("800") || val.toUpperCase().equals("ISO800")) {
								newParams.set("iso", val);
								break;
							}
						}
					}
				}
			}

			// Set focus area.
			try {
				if (Build.VERSION.SDK_INT >= 14) {
					if (newParams.getMaxNumFocusAreas() > 0) {
						List<Camera.Area> areas = new ArrayList<Camera.Area>();
						// Focus-area coordinates run from -1000 to 1000 across the frame, so this
						// is the middle third on each axis, at the highest weight of 1000.
						Rect areaBounds = new Rect(-333, -333, 333, 333);
						areas.add(new Camera.Area(areaBounds, 1000));
						newParams.setFocusAreas(areas);
					}
				}
			} catch (Exception ex) {
				ErrorLog.logException(ex);
			}

			List<String> focusModes = newParams.getSupportedFocusModes();
			if (focusModes != null) {
				// Macro is preferred over auto. Either one sets autoFocusSupported, which
				// requestAutoFocus needs before it will focus.
				if (focusModes.contains("macro")) {
					newParams.setFocusMode("macro");
					this.autoFocusSupported = true;
				} else if (focusModes.contains("auto")) {
					newParams.setFocusMode("auto");
					this.autoFocusSupported = true;
				}
			}

			// Select preview format
			List<Integer> formats = newParams.getSupportedPreviewFormats();
			if ((formats != null) && (formats.contains(ImageFormat.NV21))){
				newParams.setPreviewFormat(ImageFormat.NV21);
			}

			// Disable manual zooming
			if (newParams.isZoomSupported()) {
				newParams.setZoom(0);
			}

			// Set first picture size.
			List<Camera.Size> pictureSizes = newParams.getSupportedPictureSizes();
			if (pictureSizes != null && pictureSizes.size() > 0) {
				// The first listed size, in whatever order the driver lists them; it is not
				// necessarily the largest.
				Camera.Size pictureSize = newParams.getSupportedPictureSizes().get(0);
				newParams.setPictureSize(pictureSize.width, pictureSize.height);
			}

			// Set picture quality.
			newParams.setJpegQuality(100);

			// The parameters are cached before they are applied, so if setParameters throws, later
			// opens still retry the same set.
			this.parameters = newParams;
			this.camera.setParameters(newParams);
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}

	/**
	 * rotationId is a camera index. Returns -1 below API 9 or when the lookup throws. Back camera
	 * at 90 with the display at 90 gives (90-90+360)%360 = 0; front camera at 270 with the display
	 * at 0 gives 270, mirrored to 90.
	 */
	@TargetApi(9)
	static int computeDisplayOrientation(int rotationId, int displayDegrees) {
		int displayOrientation = -1;

		try {
			if (Build.VERSION.SDK_INT >= 9) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(rotationId, info);

				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					int orientation = (info.orientation + displayDegrees) % 360;
					displayOrientation = (360 - orientation) % 360;  // compensate the mirror
				} else {  // back-facing
					displayOrientation = (info.orientation - displayDegrees + 360) % 360;
				}
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}

		return displayOrientation;
	}

	/**
	 * Opens the first front-facing index. Returns false if Camera.open(i) throws, and openCamera
	 * then falls back to the default camera.
	 */
	@TargetApi(9)
	private Boolean openFrontCamera(){
		Boolean opened = false;

		try {
			if (Build.VERSION.SDK_INT >= 9) {
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						this.camera = Camera.open(i);
						this.cameraId = i;
						opened = true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}

		return opened;
	}
}
