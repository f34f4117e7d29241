/*
 * Focus listener set on each collected text view. It first passes the event on to the view's
 * earlier focus listener. It then records on the shared FocusNavigator either that focus was lost,
 * or the time and view of the latest focus gain, which the Tab handling in FocusKeyListener reads.
 */
package com.zenlaro.client.android;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {
    final FocusNavigator navigator;

    FocusChangeListener(FocusNavigator navigator) {
        this.navigator = navigator;
    }

	@SuppressWarnings("all")
	@Override
    public final void onFocusChange(View view, boolean hasFocus) {
		FocusNavigator navigator = this.navigator;
		// The saved listener is called only when it differs from the view's current one, so this
		// wrapper never calls itself.
		if (view.getTag(0x05000000) != null && view.getOnFocusChangeListener() != view.getTag(0x05000000)) {
			((View.OnFocusChangeListener) view.getTag(0x05000000)).onFocusChange(view, hasFocus);
		}
		if (view != null) {
			if (!hasFocus) {
				navigator.focusLost = true;
			} else {
				navigator.lastFocusTime = System.currentTimeMillis();
				navigator.focusedView = view;
				navigator.focusedView.setTag(0x03000000, view.getTag(0x03000000));
			}
		}
    }
}
