package com.bridelin.zenlaro.client.event;

/**
 * Marks a class to handle an event.
 */
public interface Callback {
	/**
	 * Receives the task tied to the event.
	 */
	public void onEvent(Task aTask);
	
}
