/*
 * Orders camera sizes by ascending pixel count (width times height) for filterSizes; for example
 * 640x480 (307200) sorts before 1280x720 (921600).
 */
package com.zenlaro.client.android.camera;

import android.hardware.Camera;

import java.util.Comparator;

final class SizeComparator implements Comparator {

    final CameraManager2 manager;

    SizeComparator(CameraManager2 cameraManager) {
        this.manager = cameraManager;
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        //Compares its two image sizes for order.
        final Camera.Size size1 = (Camera.Size) lhs;
        final Camera.Size size2 = (Camera.Size) rhs;
        final int pixels1 = size1.width * size1.height;
        final int pixels2 = size2.width * size2.height;
        return pixels1 - pixels2;
    }
}
