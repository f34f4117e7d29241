/*
 * Singleton that opens the device camera, chooses preview and picture sizes from the screen's
 * aspect ratio and a 4:3 standard, restores and saves user settings in the "cameraParametersPref"
 * preferences, and drives preview, capture, flash, autofocus and brightness. configure must run
 * first: it sets the context, opens the camera, reads its capabilities and calls applyParameters,
 * and the getters and setters rely on that state. The autofocus and JPEG callbacks report back
 * through the public handler and message fields, and each clears its handler after one message.
 * release saves the settings and frees the camera, after which configure can open it again.
 */
package com.zenlaro.client.android.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.ui.util.IntPair;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps the Camera service object as a singleton and manages its preview,
 * picture, flash, focus and brightness settings.
 *
 */
public final class CameraManager2 {
	/**
	 * Target ratio for standard sizes; it equals the two-decimal rounding of 4:3 (640/480 = 1.333
	 * becomes 1.33), so exact comparison with rounded ratios works.
	 */
	private static final double ASPECT_RATIO_4_3 = 1.33;

	/**
	 * Message id and target for the next JPEG result; takePicture sets them, CaptureCallback sends
	 * to the handler and clears it, and stopPreview also clears it.
	 */
	int pictureMessage;
	Handler pictureHandler;

	/**
	 * Read by AutoFocusListener, which sends one message with the success flag and then nulls the
	 * handler, so it must be set again before each autofocus request.
	 */
	public int autoFocusMessage;
	public Handler autoFocusHandler;
	public Rect framingRect;

	/**
	 * Two-decimal format used to round ratios; its output follows the default locale, hence the
	 * comma replacement before parsing.
	 */
	private static final DecimalFormat ASPECT_FORMAT = new DecimalFormat("#.00");
	/**
	 * Bounds for picture sizes kept by filterSizes, plus the width range and 2048 target used by
	 * pickClosestSize.
	 */
	private static final int MAX_ALLOWED_PREVIEW_WIDTH = 2048;
	private static final int MIN_ALLOWED_PREVIEW_WIDTH = 320;
	private static final int MAX_ALLOWED_PREVIEW_HEIGHT = 1536;
	private static final int MIN_ALLOWED_PREVIEW_HEIGHT = 240;
	/**
	 * Tolerance on raw width/height ratios in pickSize and pickClosestSize; for example 1.36 still
	 * counts as 4:3 because |1.36 - 1.33| = 0.03.
	 */
	private static final double RATIO_DIFF_THRESHOLD = 0.1;

	private static CameraManager2 instance;

	public Context context;

	public String flashMode;
	/**
	 * Index into flashModes; a saved value of -1 makes applyParameters set flash off instead of
	 * looking up a mode.
	 */
	public int flashIndex;

	/**
	 * Null until applyParameters reads the saved choice; isWideFormat treats null as false.
	 */
	public Boolean wideFormat = null;

	public boolean autoFocusSupported;
	public IntPair screenSize;

	private boolean jpegQualitySupported = false;
	public int jpegQuality = 85;

	/**
	 * Index of the current size in widePictureSizes or pictureSizes, depending on wideFormat; -1
	 * when unknown.
	 */
	public int pictureSizeIndex;

	// List of the available preview sizes
	private List<Size> previewSizes;
	/**
	 * 4:3 picture sizes within the size bounds, in ascending pixel count.
	 */
	public List<Size> pictureSizes;

	/**
	 * Preview sizes split by applyParameters: rounded 4:3 is checked first, then the rounded
	 * screen ratio; a size matching neither is in neither list.
	 */
	private List<Size> standardPreviewSizes;
	private List<Size> widePreviewSizes;
	/**
	 * Picture sizes matching the rounded screen ratio within the size bounds, in ascending pixel
	 * count.
	 */
	public List<Size> widePictureSizes;
	private List<Size> supportedPictureSizes;

	public List<String> flashModes;

	/**
	 * Strings returned by getAutoFocusMode; configure may replace them.
	 */
	private String autoFocusOffValue = "off";
	private String autoFocusOnValue = "on";

	public boolean autoFocus = true;
	public boolean previewing;

	public boolean zoomSupported = false;
	/**
	 * Stays -1 unless the camera reports zoom support; maxZoom stays -1 when no max-zoom key is
	 * present.
	 */
	public int zoom = -1;
	private int minZoom = -1;
	public int maxZoom = -1;

	/**
	 * True above API level 3; at lower levels stopPreview clears the preview callback first.
	 */
	private final boolean modernApi;

	/**
	 * Flash mode names, which configure's five-entry array can override in this order: off, auto,
	 * on, torch, red-eye.
	 */
	public String flashModeOff     = "off";
	public String flashModeAuto    = "auto";
	public String flashModeOn      = "on";
	public String flashModeTorch   = "torch";
	public String flashModeRedEye  = "red-eye";

	public boolean flashSupported = false;

	// Brightness
	public boolean brightnessSupported = false;
	/**
	 * -1 means not read from the camera; brightnessSupported needs both brightness and
	 * maxBrightness to have been read.
	 */
	public int brightness = -1;
	public int maxBrightness = -1;
	private int minBrightness = -1;

	private boolean initialized = false;

	/**
	 * Each callback holds this manager and works on its fields; only the JPEG and autofocus
	 * callbacks deliver results.
	 */
	public final AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);

	private final ShutterCallback shutterCallback = new ShutterListener(this);

	private final PictureCallback rawCallback = new PictureListener(this);

	// stores the JPEG data and notifies the picture handler
	private final PictureCallback jpegCallback = new CaptureCallback(this);

		// The camera object
	public Camera camera = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that first creates the singleton,
	 * so flash changes posted by setFlashMode run there.
	 */
	private Handler postHandler = new Handler();
	public Camera.Size previewSize;
	public Camera.Size pictureSize;
	public Camera.Size defaultPreviewSize;
	public Camera.Size widePreviewSize;
	public Camera.Size closestPictureSize;
	public Camera.Size closestWidePictureSize;
	/**
	 * Screen width over height rounded to two decimals, set in applyParameters.
	 */
	private double screenAspectRatio;

	public boolean configure(Context mContext, String[] flashValues, String[] autoFocusValues) throws IOException,
			RuntimeException {
		// Stays false when a camera is already open or Camera.open returns null; in those cases
		// only the mode strings are updated.
		boolean configSuccessful = false;
		context = mContext;

		// Overrides apply only to arrays of exactly the expected length, and blank entries keep
		// the current value.
		if (flashValues != null && flashValues.length == 5) {
			if (!StringUtils2.isBlank(flashValues[0]))  flashModeOff    = flashValues[0];
			if (!StringUtils2.isBlank(flashValues[1]))  flashModeAuto   = flashValues[1];
			if (!StringUtils2.isBlank(flashValues[2]))  flashModeOn     = flashValues[2];
			if (!StringUtils2.isBlank(flashValues[3]))  flashModeTorch  = flashValues[3];
			if (!StringUtils2.isBlank(flashValues[4]))  flashModeRedEye = flashValues[4];
		}

		if (autoFocusValues != null && autoFocusValues.length == 2) {
			if (!StringUtils2.isBlank(autoFocusValues[0])) autoFocusOnValue = autoFocusValues[0];
			if (!StringUtils2.isBlank(autoFocusValues[1])) autoFocusOffValue = autoFocusValues[1];
		}

		// Capabilities are read once per opening; calling configure again before release neither
		// reopens the camera nor rereads them.
		if (camera == null) {
			camera = Camera.open();

			if (camera != null) {
				final Camera.Parameters parameters = camera.getParameters();
				final List<String> supportedFocusModes = parameters.getSupportedFocusModes();

				// Auto focus is supported if the camera support auto focus mode list
				autoFocusSupported = supportedFocusModes != null && supportedFocusModes.size() > 0;
				previewSize = parameters.getPreviewSize();
				previewSizes = parameters.getSupportedPreviewSizes();

				for (int i=0;i<previewSizes.size();i++) {
					new StringBuilder("allSupportedPreviewSizes ").append(previewSizes.get(i).width).append("x")
							.append(previewSizes.get(i).height);
				}

				supportedPictureSizes = parameters.getSupportedPictureSizes();

				for (int i=0;i<supportedPictureSizes.size();i++) {
					new StringBuilder("allSupportedPictureSizes ").append(supportedPictureSizes.get(i).width).append("x")
							.append(supportedPictureSizes.get(i).height);
				}

				// If getJpegQuality throws, the flag stays false and applyParameters does not set
				// jpeg-quality.
				try {
					jpegQuality = parameters.getJpegQuality();
					jpegQualitySupported = true;
				} catch (Exception e) {
					jpegQualitySupported = false;

					Log.e("CameraManager", "Exception in getJpegQuality()");
				}

				// Zoom is read through raw parameter keys, and zoom-supported must parse as true.
				final String zoomSupportedValue = parameters.get("zoom-supported");
				zoomSupported = zoomSupportedValue != null && Boolean.parseBoolean(zoomSupportedValue);
				if (zoomSupported) {
					this.zoom = parameters.getInt("zoom");
					minZoom = 0;
					if (parameters.get("max-zoom") != null) {
						maxZoom = parameters.getInt("max-zoom");
					}
				}

				// A null list means no flash; an empty list still counts as supported.
				flashModes = parameters.getSupportedFlashModes();

				// Flash is supported if the camera support flash mode list
				flashSupported = flashModes != null;

				// Brightness also uses raw keys with the minimum taken as 0; if reading throws,
				// brightnessSupported keeps its previous value.
				try {
					if (parameters.get("brightness") != null) {
						brightness = parameters.getInt("brightness");
						minBrightness = 0;
						if (parameters.get("brightness-max") != null) {
							maxBrightness = parameters.getInt("brightness-max");
						}
					}
					if (brightness == -1 || maxBrightness == -1) {
						brightnessSupported = false;
					} else {
						brightnessSupported = true;
					}
				} catch (Exception e) {
					Log.e("CameraManager", "Exception in checking the brightness value");
				}

				// Needs previewSizes, supportedPictureSizes and the support flags set above, and
				// the context set at the top.
				applyParameters();

				if (!initialized) {
					initialized = true;
				}

				configSuccessful = true;
			}
		}
		return configSuccessful;
	}

	private CameraManager2() {
		// Build.VERSION.SDK holds the API level as a string, so it is parsed here.
		this.modernApi = Integer.parseInt(Build.VERSION.SDK) > 3;
	}

	/**
	 * Singleton.
	 */
	public static CameraManager2 getInstance() {
		if (instance == null) {
			instance = new CameraManager2();
		}
		return instance;
	}

	/**
	 * Settings are saved before the camera is freed; if any step throws, the finally block still
	 * releases the camera.
	 */
	public void release() {
		try {
			final SharedPreferences cameraParametersPref = context.getSharedPreferences(
					"cameraParametersPref", Context.MODE_PRIVATE);
			final Editor editor = cameraParametersPref.edit();
			if (autoFocusSupported) {
				editor.putBoolean("key_auto_focus", autoFocus);
			}
			if (brightnessSupported) {
				editor.putInt("key_brightness_value", brightness);
			}
			if (flashSupported) {
				editor.putInt("key_flash_index", flashIndex);
			}

			// Saved even when -1, in which case applyParameters picks the closest size again.
			editor.putInt("key_pictureSize_index", pictureSizeIndex);
			if (isWideFormatAvailable()) {
				// Saved only when wide sizes exist; otherwise the stored value keeps whatever was
				// saved before.
				editor.putBoolean("key_isWideFormat", wideFormat);
			}

			editor.commit();
			editor.apply();

			if (camera != null) {
				// Torch mode is switched off before release so the light does not stay on.
				applyTorch(camera.getParameters());
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			Log.e("CameraManager", "(CameraManager) closeDriver() Exception");

		} finally {
			// Reached with a camera still set only when an exception skipped the release above.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	public boolean isWideFormat() {
		return wideFormat != null && wideFormat.booleanValue();
	}

	/**
	 * Does nothing while already previewing; a failing setPreviewDisplay is ignored and the
	 * preview starts anyway.
	 */
	public void startPreview(final SurfaceHolder holder) {
		if (camera != null && !previewing) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				// ignored
			}

			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		try {
			// pictureHandler is cleared so a capture that finishes after stopping sends no
			// message.
			if (camera != null && previewing) {
				if (!modernApi) {
					 camera.setPreviewCallback(null);
				}
				camera.stopPreview();
				pictureHandler = null;
				previewing = false;
			}
		} catch (Exception e) {
			Log.e("CameraManager", "(CameraManager) stopPreview Exception");
		}
	}

	/**
	 * Ignored unless previewing; CaptureCallback delivers the JPEG result to the handler as
	 * message R.id.image_data.
	 */
	public void takePicture(final Handler handler) {
		if (camera != null && previewing) {
			pictureHandler = handler;
			pictureMessage = com.zenlaro.client.android.app.johndeere.R.id.image_data;
			camera.takePicture(this.shutterCallback, this.rawCallback, this.jpegCallback);
		}
	}

	/**
	 * Formats the image aspect ratio.
	 * @param width
	 *          width
	 * @param height
	 *          height
	 * @return the double value of given dimension
	 */
	private static double aspectRatio(final int width, final int height) {
		// For example 1920x1080 gives 1.777..., formatted as "1.78" (or "1,78" in comma locales)
		// and parsed as 1.78.
		return Double.valueOf(ASPECT_FORMAT.format((double)width / height).replace(",", "."));
	}

	/**
	 *
	 * @param currentSize
	 *            current size
	 * @param desiredAspectRatio
	 *            desired aspectRatio
	 * @return true, if current aspectRatio is equals to desired one
	 */
	private static boolean matchesAspectRatio(final Size currentSize, final double desiredAspectRatio) {
		try {
			//Formats the aspect ratio.
			final double aspectRatio = Double.valueOf(ASPECT_FORMAT.format((double)currentSize.width / currentSize.height).replace(",", "."));
			new StringBuilder("Size: ").append(currentSize.toString())
					.append(" aspectRatio: ").append(aspectRatio).append(" desiredAspectRatio: ")
					.append(desiredAspectRatio);
			// Exact comparison of the rounded ratio with the given value; for example 800x480
			// rounds to 1.67, which matches a screen ratio of 1.67 but not 1.33.
			return aspectRatio == desiredAspectRatio;
		} catch (Exception e) {
			// If the formatted ratio cannot be parsed, the size counts as not matching.
			new StringBuilder("(CameraManager) matchesAspectRatio Exception: ").append(e.getMessage());
			return false;
		}
	}

	/**
	 * Removes sizes that are unsuitable.
	 * @param sizes
	 *            a list of available image sizes
	 * @param desiredAspectRatio
	 *            the desired aspect ratio (e.g. 1.33)
	 * @return the filtered list of available image sizes, sorted by pixel count
	 */
	private List<Size> filterSizes(final List<Size> sizes, final double desiredAspectRatio) {
		// A null input gives an empty list, never null.
		final List<Size> filtered = new ArrayList<Size>();

		if (sizes != null) {
			for (final Size s : sizes) {
				// Both dimensions must lie within bounds; for example 2592x1944 is dropped because
				// its width exceeds 2048.
				if (s.width <= MAX_ALLOWED_PREVIEW_WIDTH && s.height <= MAX_ALLOWED_PREVIEW_HEIGHT
						&& s.width >= MIN_ALLOWED_PREVIEW_WIDTH && s.height >= MIN_ALLOWED_PREVIEW_HEIGHT
						&& matchesAspectRatio(s, desiredAspectRatio)) {
					filtered.add(s);
				}
			}
		}

		// Ascending pixel count via SizeComparator, so the smallest size comes first.
		Collections.sort(filtered, new SizeComparator(this));

		return filtered;
	}

	public String getAutoFocusMode() {
		return autoFocus ? autoFocusOnValue : autoFocusOffValue;
	}

	/**
	 * Only stores the flag and returns the matching mode string; the camera parameters are not
	 * touched here.
	 */
	public String setAutoFocus(boolean isAutoFocus) {
		autoFocus = isAutoFocus;
		return getAutoFocusMode();
	}

	/**
	 * Sets the flash mode.
	 */
	public String setFlashMode(final int flashModeIndex) {
		// Throws if flashModes is null or the index is out of range. The returned name is applied
		// later by FlashModeRunnable on postHandler's thread, and flashMode and flashIndex change
		// only then.
		final String flashMode = flashModes.get(flashModeIndex);
		postHandler.post(new FlashModeRunnable(this,  flashMode, flashModeIndex));
		return flashMode;
	}

	void applyTorch(Camera.Parameters param) {
		// Turns flash off only when torch is the current mode and flash is supported.
		if (flashMode != null && flashMode.equals("torch") && flashSupported) {
			param.setFlashMode("off");
			camera.setParameters(param);
		}
	}

	public Camera.Size setPictureSize(final int pictureSizeIndex) {
		final Camera.Size pictureSize;
		// The list is chosen by wideFormat, so the index must belong to that list. If setting the
		// camera fails, the fields keep their old values but the chosen size is still returned.
		if (wideFormat) {
			pictureSize = widePictureSizes.get(pictureSizeIndex);
		} else {
			pictureSize = pictureSizes.get(pictureSizeIndex);
		}
		try {
			Camera.Parameters cameraParameters = camera.getParameters();
			cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
			camera.setParameters(cameraParameters);
			this.pictureSize = pictureSize;
			this.pictureSizeIndex = pictureSizeIndex;
		} catch (Exception e) {
		}
		return pictureSize;
	}

	public boolean isPreviewMatching() {
		// Compares two-decimal ratios; for example a 1280x800 screen (1.6) and an 800x480 preview
		// (1.67) do not match.
		return aspectRatio(screenSize.horizontal, screenSize.vertical) ==
				aspectRatio(previewSize.width, previewSize.height);
	}

	private void applyParameters() throws RuntimeException {
		// Runs from configure. This parameters object collects the size, flash and quality changes
		// and is applied once at the end.
		Camera.Parameters parameters = camera.getParameters();

		// screen aspect ratio, rounded to two decimals
		getScreenSize();
		// getScreenSize fills screenSize first, and this line reads it.
		this.screenAspectRatio = aspectRatio(screenSize.horizontal, screenSize.vertical);

		//recheck the aspectRatio before put it in the lists
		standardPreviewSizes = new ArrayList<Size>();
		widePreviewSizes = new ArrayList<Size>();
		// Because 4:3 is checked first, a screen that itself rounds to 1.33 leaves
		// widePreviewSizes empty, which makes wide format unavailable.
		for (int i=0;i<previewSizes.size();i++) {
			Size currentSize = previewSizes.get(i);
			if (matchesAspectRatio(currentSize, ASPECT_RATIO_4_3)) {
				standardPreviewSizes.add(currentSize);
			} else if (matchesAspectRatio(currentSize, this.screenAspectRatio)) {
				widePreviewSizes.add(currentSize);
			}
		}

		// Falls back to all preview sizes when none is 4:3; widePreviewSize is null when no size
		// fits the screen ratio.
		this.defaultPreviewSize = pickSize(standardPreviewSizes.isEmpty() ? previewSizes : standardPreviewSizes, ASPECT_RATIO_4_3);
		this.widePreviewSize = pickSize(widePreviewSizes, this.screenAspectRatio);

		// Both lists come from the same supported sizes and share entries only when the screen
		// ratio equals 1.33.
		this.pictureSizes = filterSizes(supportedPictureSizes, ASPECT_RATIO_4_3);
		this.widePictureSizes = filterSizes(supportedPictureSizes, this.screenAspectRatio);

		for (Iterator<Size> iterator = pictureSizes.iterator(); iterator.hasNext();) {
			final Size size = iterator.next();
			new StringBuilder("(F) availablePictureSize: ")
			.append(size.width).append("x").append(size.height);
		}

		//getting saved parameter
		SharedPreferences cameraParametersPref = context.getSharedPreferences(
				"cameraParametersPref", Context.MODE_PRIVATE);
		// Saved values fall back to the current fields when the key is absent.
		if (autoFocusSupported) {
			boolean autoFocus = cameraParametersPref.getBoolean(
					"key_auto_focus", this.autoFocus);
			setAutoFocus(autoFocus);
		}
		if (brightnessSupported) {
			int brightness = cameraParametersPref.getInt(
					"key_brightness_value", this.brightness);
			setBrightness(brightness);
		}
		if (flashSupported) {
			// A missing key keeps the current flashIndex; -1 sets flash off directly on the
			// parameters applied below.
			flashIndex = cameraParametersPref.getInt("key_flash_index", flashIndex);
			if (flashIndex != -1) {
				setFlashMode(flashIndex);
			} else {
				parameters.setFlashMode("off");
				flashMode = "off";
			}
		}

		// Without saved values this means standard format and index -1.
		wideFormat = cameraParametersPref.getBoolean("key_isWideFormat", false);
		pictureSizeIndex = cameraParametersPref.getInt("key_pictureSize_index", -1);
		// Closest sizes are computed from the chosen preview sizes even when a saved index is used
		// later.
		closestWidePictureSize = pickClosestSize(this.widePreviewSize, widePictureSizes);
		closestPictureSize = pickClosestSize(this.defaultPreviewSize, pictureSizes);

		for (Iterator<Size> iterator = pictureSizes.iterator(); iterator.hasNext();) {
			final Size size = iterator.next();
			new StringBuilder("(FA) availablePictureSize: ")
					.append(size.width).append("x").append(size.height);
		}


		// Wide format needs both a saved wide choice and available wide sizes, otherwise standard
		// is used; a saved index is applied as is to the current list.
		if (isWideFormatAvailable() && wideFormat) {
			// use wide format
			previewSize = widePreviewSize;
			if (pictureSizeIndex == -1) {
				//no saved index: take the wide picture size closest to 2048 px width
				pictureSize = closestWidePictureSize;
				// Recovers the index of the chosen size, or -1 if pickClosestSize returned null.
				pictureSizeIndex = indexOfPictureSize(widePictureSizes);
			} else {
				pictureSize = widePictureSizes.get(pictureSizeIndex);
			}
		} else {
			previewSize = defaultPreviewSize;
			if (pictureSizeIndex == -1) {
				//no saved index: take the standard picture size closest to 2048 px width
				pictureSize = closestPictureSize;
				pictureSizeIndex = indexOfPictureSize(pictureSizes);
			} else {
				pictureSize = pictureSizes.get(pictureSizeIndex);
			}
		}

		new StringBuilder("setPreviewSize: currentPreviewSize: ").append(previewSize.width).append(", ").append(previewSize.height);
		parameters.setPreviewSize(previewSize.width, previewSize.height);

		//settingPictureSize
		new StringBuilder("setPictureSize: currentPictureSize: ").append(pictureSize.width).append(", ").append(pictureSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);

		//settingJpegQuality
		if (jpegQualitySupported) {
			// Quality is set to 85 whenever it is supported, replacing the value read in
			// configure.
			parameters.set("jpeg-quality", 85);
			jpegQuality = 85;
		}

		// The preview size, picture size, flash-off case and quality all reach the camera in this
		// single call.
		camera.setParameters(parameters);
	}

	/**
	 * Gets the index of the active picture size.
	 * @param sizes
	 *         pictureSizes
	 * @return int index value
	 *
	 */
	public int indexOfPictureSize(final List<Size> sizes) {
		// Scans every entry and keeps the last one with this.pictureSize's dimensions; gives -1
		// for a null list or no match, and this.pictureSize must already be set.
		int index = -1;
		if (sizes != null) {
			for (int i=0;i<sizes.size();i++) {
				Size s = sizes.get(i);
				if (this.pictureSize.width == s.width && this.pictureSize.height == s.height) {
					index = i;
				}
			}
		}
		return index;
	}

	public boolean isWideFormatAvailable() {
		// Requires both a non-empty wide picture list and a wide preview size.
		if (widePictureSizes != null && widePictureSizes.size() > 0 && widePreviewSize != null) {
			return true;
		}
		return false;
	}


	/**
	 * Selects only sizes that closely match the aspect ratio.
	 * Of these, the one whose height is closest to the screen height
	 * is selected.
	 *
	 * @param sizes
	 *            sizes
	 * @param desiredAspectRatio
	 *            desiredAspectRatio
	 * @return appropriate Size
	 */
	private Size pickSize(final List<Size> sizes, final double desiredAspectRatio) {
		// For example, with a screen height of 800 and 4:3 sizes 960x720 and 1280x960, 960x720
		// wins (difference 80 versus 160); on ties the first size stays.
		if (sizes == null) {
			return null;
		} else {
			Size bestSize = null;
			double ratioDiff = Double.MAX_VALUE;
			final int screenResolution = this.screenSize.vertical;
			for (final Size s : sizes) {
				final double aspectRatio = (double)s.width / s.height;
				// Uses the raw ratio, not the rounded one, with a 0.1 tolerance.
				if (Math.abs(aspectRatio - desiredAspectRatio) > RATIO_DIFF_THRESHOLD) {
					continue;
				}
				if (Math.abs(s.height - screenResolution) < ratioDiff) {
					bestSize = s;
					ratioDiff = Math.abs(s.height - screenResolution);
				}
			}

			//no size matches the aspect ratio: for 4:3 the size whose height is closest to the screen height is taken
			if (bestSize == null) {
				// Only a request for exactly ASPECT_RATIO_4_3 falls back to ignoring the ratio; an
				// empty list still yields null.
				if (desiredAspectRatio != ASPECT_RATIO_4_3) {
					return null;
				} else {
					double diffMin = Double.MAX_VALUE;
					for (final Size s : sizes) {
						if (Math.abs(s.height - screenResolution) < diffMin) {
							bestSize = s;
							diffMin = Math.abs(s.height - screenResolution);
						}
					}
				}
			}

			return bestSize;
		}
	}

	/**
	 * This function finds the closest size to desired.
	 *
	 * @param desiredSize
	 * 			currentPreviewSize
	 * @param sizes
	 * 			availablePictureSizes
	 * @return appropriate Size
	 */
	private static Size pickClosestSize(final Size desiredSize, List<Size> sizes) {
		// For example, widths 1600, 2048 and 2592 at the same ratio give 2048, since 2592 is out
		// of range.
		int diffMin = Integer.MAX_VALUE;

		if (desiredSize != null) {
			final double desiredImageAspectRatio = (double) desiredSize.width / desiredSize.height;

			if (sizes == null || sizes.size() == 0) {
				return null;
			} else {

				List<Size> sameRatiosizes = new ArrayList<Size>();
				for (final Size s : sizes) {
					final double aspectRatio = (double) s.width / s.height;
					if (Math.abs(aspectRatio - desiredImageAspectRatio) <= RATIO_DIFF_THRESHOLD) {
						sameRatiosizes.add(s);
					}
				}

				// When no size is within tolerance of the preview ratio, all sizes are considered.
				if (!sameRatiosizes.isEmpty()) {
					sizes = sameRatiosizes;
				}

				// Now of the filtered sets, choose the largest but still smaller than 2048
				int closesSizeIndex = 0;
				// If no width lies between 320 and 2048, index 0 stays and the first entry is
				// returned.
				for (int i = 0; i < sizes.size(); i++) {
					final Size s = sizes.get(i);
					//only widths between 320 and 2048 are allowed
					if (Math.abs(s.width - MAX_ALLOWED_PREVIEW_WIDTH) < diffMin
							&& s.width >= MIN_ALLOWED_PREVIEW_WIDTH && s.width <= MAX_ALLOWED_PREVIEW_WIDTH) {
						closesSizeIndex = i;
						diffMin = Math.abs(s.width - MAX_ALLOWED_PREVIEW_WIDTH);
					}
				}
				return sizes.get(closesSizeIndex);
			}
		}
		return null;
	}

	/**
	 * Sets the brightness value.
	 * @param value
	 *            value
	 */
	public void setBrightness(int value) {
		// Only values above minBrightness and up to maxBrightness are applied, so 0 is not; other
		// values are ignored.
		if (value > minBrightness && value <= maxBrightness) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.set("brightness", value);
			camera.setParameters(parameters);

			this.brightness = value;
		}
	}

	public IntPair getScreenSize() {
		// Read once from the default display and cached, so the orientation at the first call
		// decides which side is horizontal.
		if (screenSize == null) {
			final Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screenSize = new IntPair(d.getWidth(), d.getHeight());
		}
		return screenSize;
	}

}
