/*
 * Turns 8-bit luminance frames (one byte per pixel, row by row, frameWidth bytes per row) into
 * opaque grayscale ARGB pixels. toBitmap converts the whole frame. cropToJpeg first cuts out the
 * box around a barcode and then compresses it to JPEG. Both share toArgbPixels and return null
 * after logging if anything throws.
 */
package com.honeywell.barcode;

import android.graphics.Bitmap;

import com.honeywell.logging.ErrorLog;

import java.io.ByteArrayOutputStream;

/**
 * A helper class to create bitmaps from the luminance bytes of a camera frame.
 * */
public final class ImageUtils
{
	public static byte[] cropToJpeg(byte[] rawFrame, int frameWidth, int frameHeight, BarcodeBounds bounds)
	{
		byte[] jpeg = null;

		try
		{
			// The axis-aligned box enclosing all four corners: corners (10,20), (50,18), (52,60)
			// and (8,62) give x 8..52 and y 18..62.
			int tlX = Math.min(Math.min(Math.min(bounds.topLeft.x, bounds.topRight.x), bounds.bottomRight.x), bounds.bottomLeft.x);
			int brX = Math.max(Math.max(Math.max(bounds.topLeft.x, bounds.topRight.x), bounds.bottomRight.x), bounds.bottomLeft.x);
			int tlY = Math.min(Math.min(Math.min(bounds.topLeft.y, bounds.topRight.y), bounds.bottomRight.y), bounds.bottomLeft.y);
			int brY = Math.max(Math.max(Math.max(bounds.topLeft.y, bounds.topRight.y), bounds.bottomRight.y), bounds.bottomLeft.y);
			
			// Clamps to the frame; since width is brX - tlX, the right and bottom edges act as
			// exclusive, e.g. brX 700 in a 640-wide frame becomes 640.
			tlX = Math.max(tlX, 0);
			brX = Math.min(brX, frameWidth);
			tlY = Math.max(tlY, 0);
			brY = Math.min(brY, frameHeight);
			
			// A box with no area inside the frame makes a later allocation throw, so null is
			// returned.
			int width = (brX - tlX);
			int height = (brY - tlY);

			int[] argb32 = toArgbPixels(rawFrame, frameWidth, tlY, tlX, width, height);

			// put the pixels into a Bitmap and compress it to jpeg
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(argb32, 0, width, 0, 0, width, height);

			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
			outstr.flush();
			outstr.close();
			jpeg = outstr.toByteArray();

			// The JPEG bytes are already copied out, so the bitmap's pixel memory can be released
			// right away.
			bitmap.recycle();

		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return jpeg;
	}

	public static Bitmap toBitmap(byte[] rawFrame, int frameWidth, int frameHeight)
	{
		Bitmap bitmap = null;

		try
		{
			// Only the first frameWidth * frameHeight bytes are read; any bytes after them are
			// ignored.
			int[] argb32 = toArgbPixels(rawFrame, frameWidth, 0, 0, frameWidth, frameHeight);
			
			bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(argb32, 0, frameWidth, 0, 0, frameWidth, frameHeight);
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
		}

		return bitmap;
	}

	private static int[] toArgbPixels(byte[] rawFrame, int frameWidth, int tlY, int tlX, int width, int height)
	{
		int[] argb = new int[width * height];

		// Start offset of the crop in the source; it advances by frameWidth per row while the
		// output index advances by width.
		int rawPos = (tlY * frameWidth) + tlX;

		for (int y = 0; y < height; y++)
		{
			int pos = y * width;

			for (int x = 0; x < width; x++)
			{
				// The mask turns the signed byte into 0..255 (byte -56 gives 200), and multiplying
				// by 0x010101 copies it into red, green and blue, so 200 becomes 0xFFC8C8C8.
				int luminance = rawFrame[rawPos + x] & 0xFF;

				// opaque gray pixel: luminance copied into red, green and blue
				argb[pos + x] = 0xFF000000 | luminance * 0x00010101;
			}

			rawPos += frameWidth;
		}

		return argb;
	}
}
