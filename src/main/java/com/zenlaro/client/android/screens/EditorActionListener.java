/*
 * Handles keyboard actions on the editable barcode value. Done clears focus from resultView, which
 * fires FocusChangeListener2's value-change dialog, and hides the keyboard. Any other action is
 * passed on to move focus to the next field.
 */
package com.zenlaro.client.android.screens;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class EditorActionListener implements TextView.OnEditorActionListener {
	final BarcodeCaptureView host;
	EditorActionListener(final BarcodeCaptureView host) {
		this.host = host;
	}
	@Override
	public final boolean onEditorAction(
			final TextView v,
			final int actionId,
			final KeyEvent event
	) {
		final boolean result;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			this.host.resultView.clearFocus();
			KeyboardUtils.hideKeyboardFor(v);
			result = true;
		} else {
			result = KeyboardUtils.focusNextField(v, actionId);
		}

		return result;
	}
}
