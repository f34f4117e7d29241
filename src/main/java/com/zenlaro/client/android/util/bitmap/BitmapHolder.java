package com.zenlaro.client.android.util.bitmap;

import android.graphics.Bitmap;

/**
 * Keeps a bitmap that a screen created so that it can be recycled when the screen is cleared.
 * A null bitmap stands for a slot without an image.
 */
public final class BitmapHolder {
	private Bitmap bitmap;

	public BitmapHolder(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
