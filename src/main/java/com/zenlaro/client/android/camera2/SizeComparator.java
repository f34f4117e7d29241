/*
 * Orders android.util.Size objects by pixel area, smallest first, multiplying as long so that
 * large sizes cannot overflow int; e.g. 1920x1080 compared with 1280x720 returns 1.
 */
package com.zenlaro.client.android.camera2;

import android.annotation.TargetApi;
import android.util.Size;

import java.util.Comparator;

@TargetApi(21)
public final class SizeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        Size s1 = (Size) o1;
        Size s2 = (Size) o2;
        return Long.signum((long) s1.getWidth() * (long) s1.getHeight() - (long) s2.getWidth() * (long) s2.getHeight());
    }
}
