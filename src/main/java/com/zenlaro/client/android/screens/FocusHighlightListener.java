/*
 * Focus listener that hides the soft keyboard for any view that gains focus and does nothing when
 * focus is lost.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class FocusHighlightListener implements View.OnFocusChangeListener {
    final DocumentPageController owner;

    FocusHighlightListener(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboardFor(view);
        }

    }
}
