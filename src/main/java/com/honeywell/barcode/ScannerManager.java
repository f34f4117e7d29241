/*
 * Ties the camera controller, the native decoder and the overlay registry together behind one
 * shared instance. Symbology and trigger settings are forwarded to the decoder's SetProperty.
 * Torch calls change the camera parameters, listener calls go to ScannerRegistry, and captures
 * feed the controller's last frame through ImageUtils. Each public method catches and logs
 * exceptions and returns a default (null, false or -1) instead of throwing.
 */
package com.honeywell.barcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.Toast;

import com.honeywell.camera.CameraController;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.logging.ErrorLog;
import com.honeywell.overlay.OverlayView;
import com.honeywell.overlay.ScannerRegistry;
import com.honeywell.overlay.feedback.FeedbackController;

import java.util.HashMap;
import java.util.List;

/**
 * This class manages the scanner overall: the camera, the symbology engine
 * and the overlay views.
 */
public final class ScannerManager
{
	/**
	 * Built on the first getInstance call, which supplies the Context used by the later capture
	 * calls.
	 */
	private static ScannerManager instance = null; // the ScannerManager is a singleton.

	private Context context = null;
	/**
	 * The capture methods refresh this from CameraController.getInstance, while the torch methods
	 * and getCamera use it as stored.
	 */
	public CameraController cameraManager = null;

	private DecodeManager decoder = null;

	private Long lastTimestamp = 0L;
	private Intent previewIntent = null;
	public FeedbackController feedback = null;

	private ScannerManager(Context context)
	{
		ErrorLog.trace();

		try
		{
			this.context = context;
			this.previewIntent = new Intent(context, HSMCameraPreview.class);
			this.cameraManager = CameraController.getInstance(context);
			this.decoder = DecodeManager.getInstance(context);
			if (this.decoder == null)
			{
				Toast.makeText(context, "This app is no longer valid, please contact a representative.", Toast.LENGTH_LONG).show();
			}
			else
			{
				// The feedback controller is created only on the branch where a decoder was
				// obtained.
				if (feedback == null)
					feedback = new FeedbackController(context);
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}
	}

	public static ScannerManager getInstance(Context context)
	{
		if (instance == null)
			instance = new ScannerManager(context);

		return instance;
	}

	public final void setDecodeEnabled(boolean enabled)
	{
		try
		{
			ErrorLog.trace();

			// DecodeManager.decode checks this flag on every call.
			if (decoder != null)
				decoder.decodeEnabled = enabled;
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

	}

	public static void addListener(OverlayView overlayView)
	{
		try
		{
			ErrorLog.trace();

			// This is static, so overlays can be registered before any ScannerManager exists.
			ScannerRegistry.addView(overlayView);
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}
	}

	public static void removeListener(OverlayView overlayView)
	{
		try
		{
			ErrorLog.trace();

			ScannerRegistry.removeView(overlayView);
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}
	}

	public final Bitmap captureBitmap()
	{
		Bitmap bitmap = null;

		try
		{
			ErrorLog.trace();

			this.cameraManager = CameraController.getInstance(context);

			// Before any frame has arrived, lastFrame is null and null is returned.
			if (cameraManager != null && cameraManager.lastFrame != null)
			{
				bitmap = ImageUtils.toBitmap(cameraManager.lastFrame, cameraManager.frameWidth, cameraManager.frameHeight);
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return bitmap;
	}

	/**
	 * Crops the last camera frame to the bounding box of the barcode and returns
	 * the cropped area as a bitmap.
	 * */
	public final Bitmap captureCroppedBitmap(BarcodeBounds bounds)
	{
		Bitmap bitmap = null;

		try
		{
			ErrorLog.trace();

			this.cameraManager = CameraController.getInstance(context);

			if (cameraManager != null && cameraManager.lastFrame != null)
			{
				byte[] jpeg = ImageUtils.cropToJpeg(cameraManager.lastFrame, cameraManager.frameWidth, cameraManager.frameHeight, bounds);
				// If cropToJpeg returned null, reading jpeg.length throws; the exception is caught
				// and null is returned.
				bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return bitmap;
	}

	/**
	 * Enables the given symbologies in the decoder.
	 * 
	 * @param symbologyIds   The ids of the symbologies to enable.

	 * @return	True if all ids are enabled successfully
	 * */
	public final boolean enableSymbologies(int symbologyIds[])
	{
		boolean allEnabled = false;

		try
		{
			ErrorLog.trace();

			HashMap<String, String> props = new HashMap<String, String>();
			for (int i : symbologyIds)
			{
				props.put("SymbologyId", String.valueOf(i));
			}

			// Starts true, so an empty id array reports success; the non-short-circuit & still
			// runs SetProperty for every id after a failure, and the result is true only if every
			// call returned 1.
			boolean enabled = true;
			int listSize = symbologyIds.length;
			for (int i = 0; i < listSize; i++)
			{
				// ids 1 to 30 are set through a shared property
				if (symbologyIds[i] > 0 && symbologyIds[i] <= 30)
				{
					// Example: id 5 gives SetProperty(0x1A110001, 5).
					enabled = decoder.SetProperty(0x1A110001, symbologyIds[i]) == 1 & enabled;
				}
				else
				{
					int enableNumber;
					// Picks the value written for ids outside 1..30, e.g. id 0x1A028001 gives
					// SetProperty(0x1A028001, 127), and an id not listed gets 1.
					switch (symbologyIds[i])
					{
						case 0x1A027001:
						case 0x1A029001:
							enableNumber = 3;
							break;
						case 0x1A028001:
							enableNumber = 127;
							break;
						case 0x1A02A001:
							enableNumber = 15;
							break;
						default:
							enableNumber = 1;
							break;
					}
					enabled = decoder.SetProperty(symbologyIds[i], enableNumber) == 1 & enabled;
				}
			}
			allEnabled = enabled;

		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return allEnabled;
	}

	/**
	 * Disables the given symbologies in the decoder.
	 * */
	public final void disableSymbologies(int symbologyIds[])
	{
		try
		{
			ErrorLog.trace();

			HashMap<String, String> props = new HashMap<String, String>();
			for (int i : symbologyIds)
			{
				props.put("Id", String.valueOf(i));
			}

			int listSize = symbologyIds.length;
			for (int i = 0; i < listSize; i++)
			{
				// ids 1 to 30 are set through a shared property
				if (symbologyIds[i] > 0 && symbologyIds[i] <= 30)
				{
					// Any id in 1..30 writes the same 0, so ids 3 and 7 both give
					// SetProperty(0x1A110001, 0).
					decoder.SetProperty(0x1A110001, 0);
				}
				else
				{
					// The return value is not checked, and the method reports nothing back.
					decoder.SetProperty(symbologyIds[i], 0);
				}
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}
	}

	public final void setTorch(boolean enable)
	{
		try
		{
			ErrorLog.trace();

			if (cameraManager != null)
			{
				CameraController controller = cameraManager;
				ErrorLog.trace();
				try
				{
					// A null camera throws here; the inner catch logs it, and torchOn keeps its
					// old value.
					Camera.Parameters parameters = controller.camera.getParameters();
					if (enable)
					{
						List<String> flashModes = parameters.getSupportedFlashModes();
						// When the camera lists no flash modes, the parameters are written back
						// unchanged and torchOn is not touched.
						if (flashModes != null)
						{
							// prefer torch, fall back to plain flash
							if (flashModes.contains("torch"))
							{
								parameters.setFlashMode("torch");
								controller.torchOn = true;
							}
							else if (flashModes.contains("on"))
							{
								parameters.setFlashMode("on");
								controller.torchOn = true;
							}
							else
							{
								controller.torchOn = false;
							}
						}
					}
					else
					{
						parameters.setFlashMode("off");
						controller.torchOn = false;
					}
					// Applied once, after the mode has been chosen, so an enabled torch and the
					// off request both take effect in one call.
					controller.camera.setParameters(parameters);
				}
				catch (Exception e)
				{
					ErrorLog.log(e);
				}
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}
	}

	public final boolean isTorchOn()
	{
		boolean isTorchOn = false;

		try
		{
			ErrorLog.trace();

			if (cameraManager != null)
			{
				CameraController controller = cameraManager;
				ErrorLog.trace();
				// Returns the flag cached by setTorch, not a fresh query of the camera; it returns
				// false when no controller is present.
				isTorchOn = controller.torchOn;
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return isTorchOn;
	}

	public final void setTriggerMode(int triggerMode)
	{
		try
		{
			ErrorLog.trace();

			//Convert to a 'Constant' integer for exchange to native
			if (triggerMode == TriggerMode.MODE_0)
			{
				setProperty(0x1A00100B, 0);
			}
			else if (triggerMode == TriggerMode.MODE_2)
			{
				setProperty(0x1A00100B, 2);
			}
			else if (triggerMode == TriggerMode.MODE_3)
			{
				setProperty(0x1A00100B, 3);
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}
	}


	public final int setProperty(int symbology, int data)
	{
		// Stays -1 when there is no decoder or the call throws; otherwise it holds the native
		// return value.
		int iReturn = -1;

		try
		{
			ErrorLog.trace();

			if (this.decoder != null)
			{

				iReturn = this.decoder.SetProperty(symbology, data);
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return (iReturn);
	}
	
	public final Camera getCamera()
	{
		Camera cam = null;
		ErrorLog.trace();
		try
		{
			if (cameraManager != null)
			{	
				// The camera is opened on every call before it is read; null is returned if there
				// is no controller or opening throws.
				cameraManager.openCamera();			
				cam = cameraManager.camera;
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}
		return cam;
	}
	
	

}
