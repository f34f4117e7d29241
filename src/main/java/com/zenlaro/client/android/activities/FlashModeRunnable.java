/*
 * Applies the flash mode selected at a given index to a capture request builder and restarts the
 * preview's repeating request with it. The chosen entry of activity.flashModes is matched against
 * the activity's auto, red-eye, torch and off values, and each match sets a paired AE mode and
 * flash mode. The repeating request is then reissued with the activity's capture callback and
 * background handler.
 */
package com.zenlaro.client.android.activities;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

final class FlashModeRunnable implements Runnable {
    final Camera2Activity activity;
    final int index;
    final CaptureRequest.Builder requestBuilder;

    FlashModeRunnable(Camera2Activity activity_, int index_, CaptureRequest.Builder requestBuilder_) {
        activity = activity_;
        index = index_;
        requestBuilder = requestBuilder_;
    }

    @Override
    public final void run() {
        // Auto flash pairs FLASH_MODE_SINGLE with an auto-flash AE mode so the camera decides when
        // to fire. An entry matching none of the four values leaves the builder as it is, but the
        // request is still reissued.
        if (activity.flashModes.get(index).equals(activity.flashAuto)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
        } else if (activity.flashModes.get(index).equals(activity.flashAutoRedEye)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
        } else if (activity.flashModes.get(index).equals(activity.flashTorch)) {
            // Torch and off use plain AE_MODE_ON because camera2 applies FLASH_MODE only when AE
            // is ON or OFF; an auto-flash AE mode would override it.
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else if (activity.flashModes.get(index).equals(activity.flashOff)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        try {
            activity.captureSession.setRepeatingRequest(requestBuilder.build(), activity.captureCallback, activity.backgroundHandler);
        } catch (Exception e) {
            Log.e(Camera2Activity.TAG, Log.getStackTraceString(e));
        }
    }
}
