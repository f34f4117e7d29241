/*
 * A Runnable that locks the screen orientation through DisplayUtils. It passes capture option 3 as
 * a string together with the orientation held in the view's tempFile, and it is posted only when
 * tempFile is set.
 */
package com.zenlaro.client.android.screens;

import com.zenlaro.client.android.ui.util.DisplayUtils;

final class ImagePreviewTask implements Runnable {

    final ImageCaptureView imageCaptureView;

    ImagePreviewTask(ImageCaptureView imageCaptureView) {
        this.imageCaptureView = imageCaptureView;
    }

    @Override
    public final void run() {
        DisplayUtils.lockOrientation((String) imageCaptureView.captureData.getOption(3), this.imageCaptureView.tempFile);
    }
}
