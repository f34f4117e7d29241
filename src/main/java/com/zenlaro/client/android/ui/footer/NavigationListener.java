/*
 * Callback a footer receives when its OK or back button is tapped.
 */
package com.zenlaro.client.android.ui.footer;

public interface NavigationListener {
	void onOkButtonClick();

	void onBackButtonClick();
}
