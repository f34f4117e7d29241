/*
 * Options view whose next and previous steps let the base class pick the new value index and then
 * tell Camera2Activity to apply it through switchCamera. Each call passes this view's fixed
 * cameraIndex together with the new index, and the new index is returned unchanged.
 */
package com.zenlaro.client.android.activities;

import android.content.Context;

import com.zenlaro.client.android.camera2.CameraOptionsView;

import java.util.List;

final class CountingAdapter extends CameraOptionsView {
    final Camera2Activity activity;
    /**
     * Fixed at construction; identifies which setting this view drives in every switchCamera call.
     */
    final int cameraIndex;

    CountingAdapter(Camera2Activity activity_, Context context, int currentValue, List values, int color, int backgroundColor, String header, int index) {
        super(context, currentValue, values, color, backgroundColor, header);
        activity = activity_;
        cameraIndex = index;
    }

    @Override
    public final int next() {
        int newIndex = super.next();
        activity.switchCamera(cameraIndex, newIndex);
        return newIndex;
    }

    @Override
    public final int previous() {
        int newIndex = super.previous();
        activity.switchCamera(cameraIndex, newIndex);
        return newIndex;
    }
}
