/*
 * Declares a single no-argument execute action without a result.
 */
package com.bridelin.zenlaro.client.event;

public interface Task2 {
	
	void execute();

}
