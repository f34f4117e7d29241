/*
 * Handles the keyboard's editor actions for the search field: Done clears its focus, which hides
 * the keyboard, and any other action moves to the next field; returning false leaves the action
 * unconsumed.
 */
package com.zenlaro.client.android.ui.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	
	final SearchEditText editText;

	SearchEditorActionListener(SearchEditText editText) {
		this.editText = editText;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			this.editText.clearFocus();
		} else {
			KeyboardUtils.focusNextField(v, actionId);
		}
		return false;
	}
}
