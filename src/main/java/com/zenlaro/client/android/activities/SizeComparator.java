/*
 * Orders camera sizes by pixel area, smallest first: 640x480 (307200) against 1920x1080 (2073600)
 * gives a negative result, so 640x480 sorts earlier. Sizes with equal area compare as equal.
 */
package com.zenlaro.client.android.activities;

import android.util.Size;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    final Camera2Activity activity;

    SizeComparator(Camera2Activity activity_) {
        activity = activity_;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        int lhsSize = ((Size)lhs).getWidth() * ((Size)lhs).getHeight();
        int rhsSize = ((Size)rhs).getWidth() * ((Size)rhs).getHeight();
        return lhsSize - rhsSize;
    }
}
