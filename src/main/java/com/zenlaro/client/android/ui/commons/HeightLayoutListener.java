/*
 * One-shot global-layout hook that records the WrappingLayout's first laid-out height as both
 * maxHeight and fallbackHeight, then calls scheduleWrapCheck to continue the wrap check.
 */
package com.zenlaro.client.android.ui.commons;

import android.util.Log;
import android.view.ViewTreeObserver;

import com.zenlaro.client.android.app.ViewUtils;

final class HeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WrappingLayout view;

    HeightLayoutListener(WrappingLayout wrappingLayout) {
        this.view = wrappingLayout;
    }

    @Override
    public final void onGlobalLayout() {
        Log.i("movii", "isAlive = " + this.view.getViewTreeObserver().isAlive());
        if (this.view.getViewTreeObserver().isAlive()) {
            // Removed before reading the height so later layout passes cannot overwrite the
            // recorded values.
            ViewUtils.removeOnGlobalLayoutListener(this.view.getViewTreeObserver(), this);
            this.view.maxHeight = this.view.getHeight();
            this.view.fallbackHeight = this.view.getHeight();
            Log.i("movii", "wrapViewIfNecessary() -> onPreDraw(), layoutHeight = " + this.view.fallbackHeight);
            this.view.scheduleWrapCheck();
        }
    }
}
