package com.zenlaro.client.android.ui.commons.listener;

import android.view.View;

/**
 * Listener for selecting elements in the view
 */
public interface SelectionListener {

	/**
	 * forwards the information about a selection change to the listener.
	 *
	 * @param view			the view that was selected.
	 * @param id			the id
	 * @param isChecked		the selection state
	 */
	void onSelectionChanged(View view, int id, boolean isChecked);
}
