/*
 * A Runnable that calls requestLayout on its AspectRatioTextureView; setAspectRatio posts it so
 * the view remeasures with the new ratio.
 */
package com.zenlaro.client.android.camera2;

final class RequestLayoutRunnable implements Runnable {
    final AspectRatioTextureView view;

    RequestLayoutRunnable(AspectRatioTextureView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.requestLayout();
    }
}
