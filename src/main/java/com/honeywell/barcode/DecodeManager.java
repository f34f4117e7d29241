/*
 * Wraps a native barcode decoder loaded through JNI and kept as one lazily created instance per
 * process. The constructor loads the library and calls LoadDecoder. activate then passes a
 * zero-terminated file path to LocalFileActivation and calls CreateDecoder with the current camera
 * preview size. decode hands a frame to DecodeImage, then reads each result through the
 * index-based getters into DecodeResult objects. Errors are logged through ErrorLog and not
 * rethrown, so callers get empty or zero results instead.
 */
package com.honeywell.barcode;

import android.content.Context;
import android.hardware.Camera;

import com.honeywell.camera.CameraController;
import com.honeywell.logging.ErrorLog;

public class DecodeManager
{
	private Context context;
	/**
	 * Created on the first getInstance call, and the Context passed then is the one kept for later
	 * activate calls.
	 */
	private static DecodeManager instance = null;
	/**
	 * When false, decode returns an empty array without calling any native method;
	 * ScannerManager.setDecodeEnabled writes this flag.
	 */
	public boolean decodeEnabled = true;
	
	/**
	 * Holds the raw result of the last LocalFileActivation call; it stays 0 until activate reaches
	 * that call.
	 */
	public int activationStatus = 0;

	private DecodeManager(Context context)
	{
		try
		{
			this.context = context;
			// The library must be loaded before any native method is called; if loading fails, the
			// error is logged and the instance is still created and returned by getInstance.
			System.loadLibrary("jniload");
			LoadDecoder(context);
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			ErrorLog.log(e);
		}
	}

	public static DecodeManager getInstance(Context context)
	{
		// Later calls ignore their context argument and return the first instance.
		if (instance == null)
			instance = new DecodeManager(context);

		return instance;
	}

	private native int LoadDecoder(Context context);
	private native int CreateDecoder(int width, int height);
	public native int SetProperty(int prop_number, int val);

	public native int[] GetBounds(int decode_index);
	public native int GetLength(int decode_index);
	public native byte[] GetResultByteData(int decode_index);
	public native long[] GetSymIds(int decode_index);
	public native String GetSymbologyString(int decode_index);
	public native double GetDecodeTime(int decode_index);
	private native int DecodeImage(byte[] image, int width, int height);
	private native int LocalFileActivation(Context context, byte[] local_file_absolute_path, byte[] capability_result);
	
	public final DecodeResult[] decode(byte[] image, int width, int height)
	{
		ErrorLog.trace();

		// An empty array is returned when decoding is disabled or DecodeImage throws; an exception
		// inside the loop returns the allocated array with the remaining slots null.
		DecodeResult[] results = new DecodeResult[0];

		try
		{
			if (decodeEnabled)
			{
				// The returned count sets the valid indices for the per-result getters below,
				// which are read right after this call.
				int count = DecodeImage(image, width, height);
				results = new DecodeResult[count];
				for (int i = 0; i < count; i++)
				{
					byte[] decbytedata = GetResultByteData(i);
					int declength = GetLength(i);
					String decsymbology = GetSymbologyString(i);
					Double dectime = GetDecodeTime(i);
					BarcodeBounds bounds = new BarcodeBounds(GetBounds(i), width, height);
					long[] symids = GetSymIds(i);
					results[i] = new DecodeResult(decbytedata, declength, decsymbology, dectime, bounds,
							symids);
				}
			}
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return results;
	}

	public final int activate(String file_uri, byte[] capability_result)
	{
		int ret = 0;

		ErrorLog.trace();

		try 
		{
			byte[] uri = file_uri.getBytes();
			// native side expects a zero-terminated path
			byte[] absolute_path_uri = new byte[uri.length+1];
			for(int i = 0; i < uri.length; i++)
			{
				absolute_path_uri[i] = uri[i];
			}
			// Worked example: a 6-byte path gives a 7-byte array whose index 6 holds the
			// terminator.
			absolute_path_uri[absolute_path_uri.length-1] = 0x00;
			
			activationStatus = LocalFileActivation(context, absolute_path_uri, capability_result);
			CameraController cameraManager = CameraController.getInstance(context);
			ErrorLog.trace();
			Camera.Size previewSize = null;
			// Uses the live camera parameters when the camera is open, and otherwise falls back to
			// the size cached on the controller.
			if (cameraManager.camera != null && cameraManager.cameraOpen)
				previewSize = cameraManager.camera.getParameters().getPreviewSize();
			else if (cameraManager.previewSize != null)
				previewSize = cameraManager.previewSize;

			// ret becomes activationStatus only when CreateDecoder returns 1; otherwise activate
			// returns 0, although the activationStatus field still keeps the native value.
			if (CreateDecoder(previewSize.width, previewSize.height) == 1)
				ret = activationStatus;
		}
		catch (Exception | UnsatisfiedLinkError e) 
		{
			ErrorLog.log(e);
		}
		
		return ret; 
	}
}
