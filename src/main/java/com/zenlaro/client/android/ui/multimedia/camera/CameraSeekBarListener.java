/*
 * Applies each progress change of a CameraOptionSeekBar to the shared CameraManager2, choosing the
 * setting by the owner's optionType, and for types 0, 1 and 4 shows the resulting value in the
 * owner's valueView. When a drag ends, it restarts the owning activity's options timeout.
 */
package com.zenlaro.client.android.ui.multimedia.camera;

import android.hardware.Camera;
import android.widget.SeekBar;

import com.zenlaro.client.android.camera.CameraManager2;
import com.zenlaro.client.android.model.ScreenOrientation;

final class CameraSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraOptionSeekBar owner;

    CameraSeekBarListener(CameraOptionSeekBar camerataskbaroption) {
        owner = camerataskbaroption;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        switch (owner.optionType) {
            default:
                break;

            case 1:
                String s;
                // Progress 1 turns autofocus off and any other value turns it on; the label shows
                // whatever string setAutoFocus returns.
                switch (i) {
                    case 1:
                        s = CameraManager2.getInstance().setAutoFocus(false);
                        break;
                    default:
                        s = CameraManager2.getInstance().setAutoFocus(true);
                        break;
                }
                owner.valueView.setText(s);
                break;
            case 0:
                String s1 = CameraManager2.getInstance().setFlashMode(i);
                owner.valueView.setText(s1);
                break;
            case 3:
                CameraManager2.getInstance().setBrightness(i);
                break;
            case 4:
                Camera.Size camerasize = CameraManager2.getInstance().setPictureSize(i);
                // The label follows the screen: landscape shows width x height and portrait swaps
                // them, so a 1600x1200 size reads 1600 x 1200 or 1200 x 1600; any other
                // orientation leaves the label as it was.
                if (owner.orientation.equals(ScreenOrientation.LANDSCAPE))
                    owner.valueView.setText((new StringBuilder(String.valueOf(camerasize.width))).append(" x ").append(camerasize.height).toString());
                else
                if (owner.orientation.equals(ScreenOrientation.PORTRAIT))
                    owner.valueView.setText((new StringBuilder(String.valueOf(camerasize.height))).append(" x ").append(camerasize.width).toString());
                break;

            case 2:
                CameraManager2 cameramanager2 = CameraManager2.getInstance();
                // Zoom is written straight into the camera parameters; progress above maxZoom is
                // ignored, leaving both the camera and the stored zoom unchanged.
                if (i <= cameramanager2.maxZoom) {
                    Camera.Parameters parameters = cameramanager2.camera.getParameters();
                    parameters.set("zoom", i);
                    cameramanager2.camera.setParameters(parameters);
                    cameramanager2.zoom = i;
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        // Timers are cancelled before the timeout is scheduled again, so the countdown restarts
        // from the end of each drag.
        owner.activity.cancelTimers();
        owner.activity.scheduleOptionsTimeout();

    }
}
