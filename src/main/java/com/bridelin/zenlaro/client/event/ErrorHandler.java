package com.bridelin.zenlaro.client.event;

/**
 * The interface to be implemented by a class that can handle
 * errors.
 */
public interface ErrorHandler {

	/**
	 * Handles an error.
	 * 
	 * @param stack the exception
	 */
	public void onError(Exception stack);

}
