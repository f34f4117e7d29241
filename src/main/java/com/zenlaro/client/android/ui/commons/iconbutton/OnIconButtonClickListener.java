/*
 * Click callback for IconButton, receiving the button rather than a View.
 */
package com.zenlaro.client.android.ui.commons.iconbutton;

public interface OnIconButtonClickListener {
	void onIconButtonClick(IconButton button);
}
