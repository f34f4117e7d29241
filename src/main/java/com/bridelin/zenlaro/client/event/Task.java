package com.bridelin.zenlaro.client.event;

/**
 * Simple task that does something on execution.
 */
public interface Task {

	/**
	 * The action to be performed.
	 */
	public void run();
	
}
