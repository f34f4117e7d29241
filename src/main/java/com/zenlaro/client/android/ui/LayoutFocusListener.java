/*
 * Hides the soft keyboard for the held layout whenever a view it listens to gains focus; losing
 * focus does nothing.
 */
package com.zenlaro.client.android.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class LayoutFocusListener implements View.OnFocusChangeListener {
    final LinearLayout layout;

    LayoutFocusListener(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboardFor(layout);
        }
    }

}
