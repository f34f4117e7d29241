/*
 * Static helpers that scale, encode, decode and rotate Android bitmaps. Encoders turn a bitmap
 * into PNG or JPEG bytes and return an empty array for null. Decoders turn bytes into a bitmap of
 * a chosen pixel config with a sample size and return null for null input. applyExifRotation reads
 * a file's orientation tag, turns the bitmap through the private rotate helper and recycles the
 * bitmap it replaces.
 */
package com.zenlaro.client.android.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.zenlaro.client.android.app.johndeere.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitmapCodec {
  static public Bitmap scaleBitmap(Bitmap source, float ratio){
    // Sizes are truncated by the int cast: 801x601 at ratio 0.5 becomes 400x300.
    int destWidth = (int)(source.getWidth() * ratio);
    int destHeight = (int)(source.getHeight() * ratio);
    return Bitmap.createScaledBitmap(source, destWidth, destHeight, true);
  }

  static public Bitmap scaleBitmapToWidth(Bitmap source, int width){
    // Height follows the same ratio to keep the aspect: 1000x750 scaled to width 400 gives ratio
    // 0.4 and height 300.
    float ratio = ((float)width / source.getWidth());
    int destWidth = width;
    int destHeight = (int)(source.getHeight() * ratio);
    return Bitmap.createScaledBitmap(source, destWidth, destHeight, true);
  }

  static public byte[] toPngBytes(Bitmap bitmap) {
    byte[] blob = new byte[0];
    if (bitmap != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try {
        final int quality = 85;
        // PNG is lossless, so the quality argument has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        blob = stream.toByteArray();
      } finally {
        try {
          stream.close();
        } catch (IOException ignore) {}
      }
    }
    return blob;
  }

  static public byte[] toJpegBytes(Bitmap bitmap) {
    byte[] blob = new byte[0];
    if (bitmap != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try {
        final int quality = 85;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        blob = stream.toByteArray();
      } finally {
        try {
          stream.close();
        } catch (IOException ignore) {}
      }
    }
    return blob;
  }

  static public byte[] toJpegBytesWithQuality(Bitmap bitmap, int quality) {
    byte[] blob = new byte[0];
    if (bitmap != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try {
        // A quality outside 0 to 100 makes compress throw IllegalArgumentException, which is not
        // caught here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        blob = stream.toByteArray();
      } finally {
        try {
          stream.close();
        } catch (IOException eIO) {
          Log.e("AcmeCompressing", "Exception " + eIO.toString());
        }
      }
    }
    return blob;
  }

  static public Bitmap createPlaceholder(Context context, int width, int height){
    BitmapFactory.Options mutable = new BitmapFactory.Options();
    mutable.inMutable = true;
    Bitmap dummyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icondummy, mutable);
    // Stretches the icon to the exact size, ignoring its aspect ratio; the result can be drawn on
    // (the icon itself when it has that size already).
    return Bitmap.createScaledBitmap(dummyIcon, width, height, true);
  }

  static public Bitmap decodeRgb565(byte[] raw, int sampleSize){
    if(raw == null){
      return null;
    }
    Bitmap.Config config = Bitmap.Config.RGB_565;
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = config;
    // Each dimension is decoded at about 1/sampleSize of the source, so 4 gives roughly a quarter
    // of the width and height. Null is returned when the bytes cannot be decoded.
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
  }

  static public Bitmap decodeArgb8888(byte[] raw, int sampleSize){
    if(raw == null){
      return null;
    }
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = config;
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
  }

  static public Bitmap decodeArgb4444(byte[] raw, int sampleSize){
    if(raw == null){
      return null;
    }
    Bitmap.Config config = Bitmap.Config.ARGB_4444;
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = config;
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
  }

  static public Bitmap applyExifRotation(String imagePath, Bitmap original){
    // Any failure, such as an unreadable path, is swallowed and the original bitmap is returned
    // untouched.
    try {
      ExifInterface exif = new ExifInterface(imagePath);
      // A missing orientation tag reads as normal, so such images pass through unchanged.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL);
      Log.i("acmeee", " orientation = " + orientation);
      if (orientation != ExifInterface.ORIENTATION_NORMAL) {
        Bitmap rotated = null;
        switch (orientation) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            rotated = rotate(original, 90.0f);
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            rotated = rotate(original, 180.0f);
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            rotated = rotate(original, 270.0f);
            break;
          // Flipped and transposed orientations are not handled and leave the bitmap as it was.
          default:
            break;
        }
        if (rotated != null) {
          // The input bitmap is recycled once a rotated copy exists, so callers must use only the
          // returned bitmap afterwards.
          original.recycle();
          original = rotated;
        }
      }
    } catch (Exception exceptCazz){
    }
    return original;
  }

  private static Bitmap rotate(Bitmap bitmap, float degrees){
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // A 90 or 270 degree turn swaps the dimensions, so 400x300 becomes 300x400.
    return Bitmap.createBitmap(bitmap, 0, 0, width,
      height, matrix, true);
  }
}
