/*
 * Handles editor actions from the barcode field: Done clears the field's focus, hides the soft
 * keyboard and reports the action as handled. Any other action goes to
 * KeyboardUtils.focusNextField, whose return value decides whether it counts as handled.
 */
package com.zenlaro.client.android.screens;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class BarcodeEditorActionListener implements TextView.OnEditorActionListener {

    final BarcodeCaptureView2 barcodeView;

    BarcodeEditorActionListener(BarcodeCaptureView2 barcodeView) {
        this.barcodeView = barcodeView;
    }

    @Override
    public final boolean onEditorAction(TextView view, int action, KeyEvent event) {
        boolean handled;
        if (action == EditorInfo.IME_ACTION_DONE) {
            // Losing focus here makes BarcodeCaptureView2.getEventData return null from now on.
            this.barcodeView.barcodeInput.clearFocus();
            KeyboardUtils.hideKeyboardFor(view);
            handled = true;
        } else {
            handled = KeyboardUtils.focusNextField(view, action);
        }
        return handled;
    }
}
