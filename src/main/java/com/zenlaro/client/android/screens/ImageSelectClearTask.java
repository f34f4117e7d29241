/*
 * Posted by ImageSelectView.release() to tear the view down. It detaches the owner's children,
 * recycles its image views and every registered bitmap holder, then drops the references.
 */
package com.zenlaro.client.android.screens;

import com.zenlaro.client.android.util.bitmap.BitmapHolder;

final class ImageSelectClearTask implements Runnable {

    final ImageSelectView owner;

    ImageSelectClearTask(ImageSelectView _owner) {
        owner = _owner;
    }

    @Override
    public final void run() {

        owner.removeAllViewsInLayout();

        if (owner.overlayView != null) {
            owner.overlayView.recycle();
        }

        if (owner.plainImageView != null) {
            owner.plainImageView.recycle();
        }

        for (BitmapHolder holder : owner.bitmapHolders) {
            if (holder != null) {
                holder.recycle();
            }
        }

        owner.bitmapHolders.clear();

        owner.plainImageView = null;
        owner.contentContainer.removeAllViews();
        // contentContainer stays null from here on, which is why onConfigurationChanged checks
        // clearPending before rebuilding.
        owner.contentContainer = null;
    }
}
