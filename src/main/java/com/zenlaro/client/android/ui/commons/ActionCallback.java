/*
 * Declares a one-method callback interface whose onActivated takes no arguments and returns
 * nothing.
 */
package com.zenlaro.client.android.ui.commons;

public interface ActionCallback {

	void onActivated();
}
