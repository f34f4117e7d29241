/*
 * LinearLayout that caps its measured width at a fixed pixel value by rewriting the width
 * MeasureSpec before normal measurement.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A linear layout that sets a maximum allowed width
 */
public final class MaxWidthLinearLayout extends LinearLayout {

    private final int maxWidth;

    public MaxWidthLinearLayout(Context context, int width) {
        super(context);
        this.maxWidth = width;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A non-positive maxWidth disables the cap, and the original mode is kept. For example,
        // maxWidth 600 under a parent size of 1080 measures against 600, while a parent size of
        // 500 is left unchanged.
        if (maxWidth>0 && maxWidth < parentWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
