/*
 * Callback through which the search widgets report each changed query string.
 */
package com.zenlaro.client.android.ui.search;

public interface SearchBarListener {
	void onQueryChanged(String query);
}
