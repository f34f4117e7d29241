/*
 * Callback a footer receives when its action button is tapped.
 */
package com.zenlaro.client.android.ui.footer;

public interface ActionButtonListener {
	void onActionButtonClick();
}
