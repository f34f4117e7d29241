/*
 * Hides the soft keyboard through KeyboardUtils whenever the listened view gains focus; losing
 * focus does nothing.
 */
package com.zenlaro.client.android.ui.binder;

import android.view.View;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

public final class ButtonFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboard();
        }
    }
}
