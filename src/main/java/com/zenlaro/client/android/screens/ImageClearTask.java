/*
 * A Runnable that ImageCaptureView.release posts. On the view's thread it removes every child of
 * the content container and recycles and drops the preview bitmap so its memory can be freed.
 */
package com.zenlaro.client.android.screens;

final class ImageClearTask implements Runnable {

    final ImageCaptureView imageCaptureView;

    /**
     * @param imageCaptureView the image capture view
     */
    ImageClearTask(ImageCaptureView imageCaptureView) {
        this.imageCaptureView = imageCaptureView;
    }

    @Override
    public final void run() {
        this.imageCaptureView.contentContainer.removeAllViewsInLayout();
        if (imageCaptureView.previewBitmap != null) {
            imageCaptureView.previewBitmap.recycle();
            imageCaptureView.previewBitmap = null;
        }
    }
}
