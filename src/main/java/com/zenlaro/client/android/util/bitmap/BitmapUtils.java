/*
 * Bitmap utilities for comparing, padding and decoding images under fixed limits. The three decode
 * methods share one guard order (empty input, unreadable header, area bound, byte-length bound),
 * then decode through BitmapCodec and wrap either the bitmap or a failure code in a BitmapResult.
 * Several methods recycle the bitmap they are given, so a caller must keep only the returned one.
 */
package com.zenlaro.client.android.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.bridelin.util.DataUtils;
import com.bridelin.util.ImageHeaders;
import com.bridelin.util.ImageLimits;
import com.zenlaro.client.android.ui.util.IntPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frequently used operations on bitmaps are prepared here.
 */
public final class BitmapUtils {
	final static public List<BitmapHolder> entries = new ArrayList<BitmapHolder>();

	@SuppressWarnings("deprecation")
	static public boolean bitmapsEqual(Bitmap one, Bitmap two){
		// Old platforms are compared tile by tile instead of with sameAs. (int) Math.sqrt(10) is
		// 3, so a 100x100 bitmap splits into a 3x3 grid of 33 px tiles, with 34 px in the last row
		// and column.
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB){
			int NUM_SQUARES = (int) Math.sqrt(10);
			int heightPerSquare = one.getHeight()/NUM_SQUARES;
			int widthPerSquare = one.getWidth()/NUM_SQUARES;
			// Differing sizes return false before any tile is copied.
			if(one.getWidth() != two.getWidth() || one.getHeight() != two.getHeight()){
				return false;
			}
			try{
				for(int y = 0, y2 = 0; y < NUM_SQUARES; y++, y2 += heightPerSquare){
					for(int x = 0, x2  = 0; x < NUM_SQUARES; x++, x2 += widthPerSquare){
						// Tiles are sized from 'one'; the last row and column take the remainder. If
						// either side is under 3 px, createBitmap throws and the catch returns false.
						int tileWidth = (x == NUM_SQUARES - 1) ? one.getWidth() - x2 : widthPerSquare;
						int tileHeight = (y == NUM_SQUARES - 1) ? one.getHeight() - y2 : heightPerSquare;
						Bitmap splitOne = Bitmap.createBitmap(one, x2, y2, tileWidth, tileHeight);
						Bitmap splitTwo = Bitmap.createBitmap(two, x2, y2, tileWidth, tileHeight);
						boolean equal = false;
						if(splitOne.getConfig() != splitTwo.getConfig()){
							equal = false;
						} else if(splitOne.getWidth() != splitTwo.getWidth()){
							equal = false;
						} else if(splitOne.getHeight() != splitTwo.getHeight()){
							equal = false;
						} else {
							final int width = splitOne.getWidth();
							final int height = splitOne.getHeight();
							// Loop through every pixel
							int[] pixelsOne = new int[width * height];
							int[] pixelsTwo = new int[width * height];
							splitOne.getPixels(pixelsOne, 0, width, 0, 0, width, height);
							splitTwo.getPixels(pixelsTwo, 0, width, 0, 0, width, height);
							// For ALPHA_8 only the top byte of each pixel is compared, so
							// differences in the other bytes are ignored.
							if(splitOne.getConfig() == Bitmap.Config.ALPHA_8){
								equal = true;
								int alphaMask = 0xff<<24;
								for(int i = 0; i < width*height; i++){
									if((pixelsOne[i]&alphaMask) != (pixelsTwo[i]&alphaMask)){
										equal = false;
										break;
									}
								}
							} else {
								equal = Arrays.equals(pixelsOne, pixelsTwo);
							}
						}
						// Each tile pair is recycled before the next one is made, so only one pair
						// is held in memory. The first mismatch returns at once.
						if(equal == false){
							recycleBoth(splitOne, splitTwo);
							return false;
						}
						recycleBoth(splitOne, splitTwo);
					}
				}
				return true;
			}catch(Exception e){
				return false;
			}
		} else {
			return one.sameAs(two);
		}
	}

	static private void recycleBoth(Bitmap one, Bitmap two){
		one.recycle();
		two.recycle();
	}

	final static public Bitmap padToSize(ImageLimits outLimits, Bitmap src){
		// Pads when either side is smaller by drawing src centred on a transparent ARGB_8888
		// bitmap of the limits' size: 200x100 into 300x300 is drawn at (50,100). A side larger
		// than the limit gets a negative offset and is cropped, and src is recycled.
		if(src.getWidth() < outLimits.width || src.getHeight() < outLimits.height){
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			Bitmap expImg = Bitmap.createBitmap(outLimits.width, outLimits.height, config);
			expImg.eraseColor(Color.TRANSPARENT);
			Canvas canvas = new Canvas(expImg);
			canvas.drawBitmap(src,
				(outLimits.width - src.getWidth()) / 2f,
				(outLimits.height - src.getHeight()) / 2f, null
			);
			src.recycle();
			src = expImg;
		}
		return src;
	}

	static public final BitmapResult decodeSampled(final byte[] raw, final int configToken,
		final int targetWidth){
		// Result codes in check order: 4 empty input, 3 unreadable header, 2 area at or over the
		// bound, 1 byte length at or over the bound, 5 decoder returned null, 6 out of memory, 0
		// success.
		if(DataUtils.isEmpty(raw)){
			return new BitmapResult(null, 4);
		}
		final Bitmap dimg;
		// Only OutOfMemoryError is caught here; any other throwable from header reading or
		// decoding propagates.
		try{
			ImageLimits imgLimits = ImageHeaders.readImageSize(raw);
			if(imgLimits == null){
				return new BitmapResult(null, 3);
			}
			if(imgLimits.getArea() >= 12305920){
				return new BitmapResult(null, 2);
			}
			if(raw.length >= 5242880){
				return new BitmapResult(null, 1);
			}
			// Integer division gives the sample size, so 2000 wide for a 600 target gives 3. A
			// narrower image gives 0, which the branches raise to 1, and a zero targetWidth throws
			// an uncaught ArithmeticException.
			int byteSampleSize = imgLimits.width / targetWidth;
			// Token 1 selects ARGB_4444, token 2 selects ARGB_8888, and any other value selects
			// RGB_565.
			switch(configToken){
				case 1:
					if(byteSampleSize > 1){
						dimg = BitmapCodec.decodeArgb4444(raw, byteSampleSize);
					} else {
						dimg = BitmapCodec.decodeArgb4444(raw, 1);
					}
					break;
				case 2:
					if(byteSampleSize > 1){
						dimg = BitmapCodec.decodeArgb8888(raw, byteSampleSize);
					} else {
						dimg = BitmapCodec.decodeArgb8888(raw, 1);
					}
					break;
				default:
					if(byteSampleSize > 1){
						dimg = BitmapCodec.decodeRgb565(raw, byteSampleSize);
					} else {
						dimg = BitmapCodec.decodeRgb565(raw, 1);
					}
			}
			if(dimg == null){
				return new BitmapResult(null, 5);
			}
		}catch(OutOfMemoryError oom){
			return new BitmapResult(null, 6);
		}
		return new BitmapResult(dimg, 0);
	}

	final static public Bitmap.Config getConfigOrDefault(Bitmap bmp){
		// Falls back to ARGB_8888 when the bitmap is null or reports no config.
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		if(bmp == null){
			return bitmapConfig;
		}
		Bitmap.Config candidate = bmp.getConfig();
		if(candidate != null){
			bitmapConfig = candidate;
		}
		return bitmapConfig;
	}

	static public final BitmapResult decodeWithType(final byte[] raw, final int configToken){
		if(DataUtils.isEmpty(raw)){
			return new BitmapResult(null, 4);
		}
		final Bitmap dimg;
		try{
			ImageLimits imgLimits = ImageHeaders.readImageSize(raw);
			if(imgLimits == null){
				return new BitmapResult(null, 3);
			}
			if(imgLimits.getArea() >= 12305920){
				return new BitmapResult(null, 2);
			}
			if(raw.length >= 5242880){
				return new BitmapResult(null, 1);
			}

			// Decodes at full size with sample size 1, so only the area and byte guards limit
			// memory.
			switch(configToken){
				case 1:
					dimg = BitmapCodec.decodeArgb4444(raw, 1);
					break;
				case 2:
					dimg = BitmapCodec.decodeArgb8888(raw, 1);
					break;
				default:
					dimg = BitmapCodec.decodeRgb565(raw, 1);
			}
			if(dimg == null){
				return new BitmapResult(null, 5);
			}
		}catch(OutOfMemoryError oom){
			return new BitmapResult(null, 6);
		}
		return new BitmapResult(dimg, 0);
	}

	static public final BitmapResult decodeToFit(byte[] raw, IntPair fit){
		if(DataUtils.isEmpty(raw)){
			return new BitmapResult(null, 4);
		}
		final Bitmap dimg;
		try{
			ImageLimits imgLimits = ImageHeaders.readImageSize(raw);
			if(imgLimits == null){
				return new BitmapResult(null, 3);
			}
			if(imgLimits.getArea() >= 12305920){
				return new BitmapResult(null, 2);
			}
			if(raw.length >= 5242880){
				return new BitmapResult(null, 1);
			}
			int byteSampleSize;
			// The larger of the two integer ratios is used: 4000x3000 into 1000x1000 gives 4 and
			// 3, so 4. A zero fit side throws ArithmeticException.
			int widthFactor = imgLimits.width / fit.horizontal;
			int heightFactor = imgLimits.height / fit.vertical;
			byteSampleSize = (widthFactor > heightFactor ? widthFactor : heightFactor);
			if(byteSampleSize > 1){
				dimg = BitmapCodec.decodeRgb565(raw, byteSampleSize);
			} else {
				dimg = BitmapCodec.decodeRgb565(raw, 1);
			}
			if(dimg == null){
				return new BitmapResult(null, 5);
			}
			float widthRatio = ((float)fit.horizontal) / dimg.getWidth();
			float heightRatio = ((float)fit.vertical) / dimg.getHeight();
			// The smaller ratio keeps the aspect, and scaling happens only downward. For example,
			// 1500x900 into 1000x1000 decodes at sample 1, gets ratios 0.667 and 1.11, and is
			// scaled by 0.667 to 1000x600, after which the unscaled bitmap is recycled.
			float scaleFactor = (widthRatio < heightRatio ? widthRatio : heightRatio);
			if(scaleFactor < 1 && scaleFactor > 0){
				Bitmap validAndScaled = BitmapCodec.scaleBitmap(dimg, scaleFactor);
				dimg.recycle();
				return new BitmapResult(validAndScaled, 0);
			} else {
				return new BitmapResult(dimg, 0);
			}
		}catch(OutOfMemoryError oom){
			return new BitmapResult(null, 6);
		}
	}

	static public final boolean fitsInMemoryLimit(final Bitmap bmp){
		if(bmp == null){
			return false;
		}
		// Uses the same area bound as the decoders, but an area exactly equal to it passes here
		// while the decoders reject it.
		return new ImageLimits(bmp.getWidth(), bmp.getHeight(),
			byteSize(bmp)).getArea() <= 12305920;
	}

	static public int byteSize(final Bitmap bmp){
		// Row padding is counted too, because getRowBytes can exceed width times bytes per pixel.
		return bmp.getRowBytes() * bmp.getHeight();
	}

	static public ImageLimits readImageBounds(Context context, int resourceId){
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 1;
		// Bounds-only decoding allocates no pixels and only fills outWidth and outHeight, which
		// are set to -1 when the resource cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(
			context.getResources(),
			resourceId, options
		);
		return new ImageLimits(options.outWidth, options.outHeight, 0);
	}

	static public byte[] toPngBytes(Bitmap bitmap) {
		byte[] blob = new byte[0];
		if (bitmap != null) {
			ByteArrayOutputStream stream = null;
			try {
				stream = new ByteArrayOutputStream();
				final int quality = 85;
				// Any exception from compress is logged and leaves the empty array as the result.
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
				blob = stream.toByteArray();
			} catch (Exception e) {
				Log.e("AcmeBitmapExcept", "Exception " + e.toString());
			} finally {
                if (stream != null) { Log.i("AcmeBitmap", "close ByteArrayOutputStream");
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
			}
		}
		return blob;
	}

	static public byte[] toJpegBytes(Bitmap bitmap) {
		byte[] blob = new byte[0];
		if (bitmap != null) {
			ByteArrayOutputStream stream = null;
			try {
				stream = new ByteArrayOutputStream();
				final int quality = 85;
				// JPEG quality is fixed at 85, and failures give an empty array as in toPngBytes.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				blob = stream.toByteArray();
			} catch (Exception e) {
				Log.e("AcmeBitmapExcept", "Exception " + e.toString());
			} finally {
                if (stream != null) { Log.i("AcmeBitmap", "close ByteArrayOutputStream");
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
			}
		}
		return blob;
	}

}
