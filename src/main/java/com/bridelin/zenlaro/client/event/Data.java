package com.bridelin.zenlaro.client.event;

/**
 * This interface allows using an arbitrary data object within an event.
 * Only the {@link #getValue()} method has to be implemented. 
 */
public interface Data {
	
	/**
	 * This method returns the value of the data object.
	 *
	 * @return Object the value
	 */
	public Object getValue();

}
