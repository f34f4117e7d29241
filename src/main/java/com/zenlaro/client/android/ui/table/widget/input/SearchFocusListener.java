package com.zenlaro.client.android.ui.table.widget.input;

/**
 * Listener is supposed to handle focus related tasks for input fields
 * within a table search.
 */
public interface SearchFocusListener {
	/**
	 * Each search field calls this first when it gains focus, before its own focus handling.
	 */
	public void notifyFocused();
}
