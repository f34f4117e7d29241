package com.zenlaro.client.android.util.bitmap;

import android.graphics.Bitmap;

/**
 * An immutable container for bitmaps resulting from operations
 * within this package.
 * The result code is 0 for a valid bitmap, otherwise it tells why no bitmap was produced.
 */
public final class BitmapResult {
  final public Bitmap bitmap;
  final public int resultCode;

  /**
   * In this package's decoders, code 0 always comes with a bitmap and any other code with null.
   */
  public BitmapResult(Bitmap dimg, int result) {
    bitmap = dimg;
    resultCode = result;
  }
}
