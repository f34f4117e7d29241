/*
 * Runnable, built with a DocumentPageController, that requests focus for its target view and then
 * shows the soft keyboard for that view.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class FocusViewRunnable2 implements Runnable {
    final DocumentPageController owner;
    final View target;

    FocusViewRunnable2(DocumentPageController owner2, View target2) {
        this.owner = owner2;
        this.target = target2;
    }

    @Override
    public final void run() {
        this.target.requestFocus();
        KeyboardUtils.showKeyboard(this.target);
    }
}
