/*
 * One-shot pre-draw hook that unregisters itself and calls scheduleWrapCheck on the
 * WrappingLayout.
 */
package com.zenlaro.client.android.ui.commons;

import android.view.ViewTreeObserver;

final class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    final WrappingLayout view;

    PreDrawLayoutListener(WrappingLayout wrappingLayout) {
        this.view = wrappingLayout;
    }

    @Override
    public final boolean onPreDraw() {
        // A dead observer throws on removal, so only false is returned and the listener is left as
        // is.
        if (!this.view.getViewTreeObserver().isAlive()) {
            return false;
        }
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        this.view.scheduleWrapCheck();
        // cancels the current drawing pass
        return false;
    }
}
