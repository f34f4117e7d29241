/*
 * Drives the still-capture sequence of Camera2Activity as a state machine over the activity's
 * shared focusState, fed by every partial and completed result. State 0 watches autofocus and, if
 * captureOnFocus is set, calls lockFocusAndCapture. State 1 waits for focus to lock and then
 * either captures or runs a precapture sequence. States 2 and 3 follow auto-exposure through that
 * precapture. Each path to a picture sets state 4 just before calling captureStillPicture.
 */
package com.zenlaro.client.android.activities;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

/**
 * A {@link CameraCaptureSession.CaptureCallback} that handles events related to JPEG capture.
 */
final class AutoFocusCaptureCallback extends CameraCaptureSession.CaptureCallback {
    /**
     * Owning activity whose focusState, lastAfState and capture methods this callback reads and
     * drives.
     */
    final Camera2Activity activity;

    AutoFocusCaptureCallback(Camera2Activity activity_) {
        super();
        activity = activity_;
    }

    /**
     * Advances the state machine by one result. Partial results arrive here too and may not report
     * a key, which the null checks below treat as not reported.
     */
    private void processResult(CaptureResult result, CaptureRequest request) {
        switch (activity.focusState) {
            // Preview: capture once focus locks, if requested
            case 0: {
                Integer afState;
                afState = result.get(CaptureResult.CONTROL_AF_STATE);
                // Only a change of AF state is acted on. lastAfState remembers the previous value,
                // so a lock reported in many consecutive frames triggers lockFocusAndCapture once,
                // not once per frame.
                if ((afState != null) && !afState.equals(activity.lastAfState)) {
                    activity.lastAfState = afState;
                    switch (afState) {
                        case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                        case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                            if (activity.captureOnFocus) {
                                activity.lockFocusAndCapture();
                            }
                        break;
                        default:
                    }
                }
                break;
            }
            // Waiting for the focus to lock
            case 1: {
                request.get(CaptureRequest.CONTROL_AF_MODE);
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                // A null AF state means the result reports no autofocus, so a lock would never
                // arrive; the picture is taken at once.
                if (afState == null) {
                    // Moving to state 4 before capturing sends later results into the default
                    // branch, so the same lock cannot start a second capture.
                    activity.focusState = 4;
                    activity.captureStillPicture();
                } else if ((CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState)||(CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState)) {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Exposure that has converged, or is not reported, needs no precapture
                    // metering, so capture proceeds; otherwise the precapture sequence runs first.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        activity.focusState = 4;
                        activity.captureStillPicture();
                    } else {
                        activity.runPrecaptureSequence();
                    }
                }
                break;
            }
            // Waiting for the precapture sequence to start
            case 2: {
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Precapture counts as started once AE reports PRECAPTURE or FLASH_REQUIRED, or
                // reports nothing; the capture itself waits for state 3.
                if (aeState == null ||  aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    activity.focusState  = 3;
                }
                break;
            }
            // Waiting for the precapture sequence to finish
            case 3: {
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Any AE state other than PRECAPTURE, or none, means metering has ended, e.g.
                // CONVERGED after flash metering, so the picture is taken.
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE ) {
                    activity.focusState = 4;
                    activity.captureStillPicture();
                }
            }
            default: {
                // do nothing
            }
        }

    }

    /**
     * Partial and complete results feed the same state machine, so a focus lock can be seen before
     * the full result arrives.
     */
    @Override
    public final void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
         processResult(partialResult, request);
    }
    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        processResult(result, request);
    }

}
