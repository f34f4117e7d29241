/*
 * Runnable posted by FocusChangeListener that hides the soft keyboard for the newly focused view
 * once the owner's message queue reaches it.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class FocusedViewRunnable implements Runnable {
    final FocusChangeListener listener;
    final View view;

    FocusedViewRunnable(FocusChangeListener listener, View view2) {
        this.listener = listener;
        this.view = view2;
    }

    @Override
    public final void run() {
        KeyboardUtils.hideKeyboardFor(this.view);
    }
}
