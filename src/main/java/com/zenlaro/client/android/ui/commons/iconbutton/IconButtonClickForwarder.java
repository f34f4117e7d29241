/*
 * Adapts View.OnClickListener to OnIconButtonClickListener, handing the listener the stored
 * IconButton rather than the clicked View.
 */
package com.zenlaro.client.android.ui.commons.iconbutton;

import android.view.View;

final class IconButtonClickForwarder implements View.OnClickListener {
	final IconButton button;
	final OnIconButtonClickListener listener;

	IconButtonClickForwarder(IconButton button, OnIconButtonClickListener listener) {
		this.button = button;
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		// A null listener turns clicks into no-ops.
		if (listener != null) {
			listener.onIconButtonClick(button);
		}
	}
}
