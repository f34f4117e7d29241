/*
 * One-shot pre-draw hook: on the first pre-draw with a live observer it unregisters itself and
 * calls applyWrap on the WrappingLayout.
 */
package com.zenlaro.client.android.ui.commons;

import android.view.ViewTreeObserver;

final class DeferredPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final WrappingLayout view;

    DeferredPreDrawListener(WrappingLayout wrappingLayout) {
        this.view = wrappingLayout;
    }

    @Override
    public final boolean onPreDraw() {
        if (!this.view.getViewTreeObserver().isAlive()) {
            // A dead observer throws on removal, so only false is returned.
            return false;
        }
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        this.view.applyWrap();
        // cancels the current drawing pass
        return false;
    }
}
