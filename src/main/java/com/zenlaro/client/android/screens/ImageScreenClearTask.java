/*
 * A Runnable that empties the owner's item container without a layout pass, then recycles every
 * non-null bitmap holder the owner tracks.
 */
package com.zenlaro.client.android.screens;

import com.zenlaro.client.android.util.bitmap.BitmapHolder;

final class ImageScreenClearTask implements Runnable {

	final ImageScreenView owner;

	ImageScreenClearTask(ImageScreenView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.itemContainer.removeAllViewsInLayout();
		for (BitmapHolder handle : owner.bitmapHolders) {
			if (handle != null) {
				handle.recycle();
			}
		}
	}
}
