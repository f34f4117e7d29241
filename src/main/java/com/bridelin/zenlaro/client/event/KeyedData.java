package com.bridelin.zenlaro.client.event;

/** 
 * Object wrapper for arbitrary data objects passed
 * as process parameter along with an event.
 */
public final class KeyedData implements Data {
	
	/** The data object */
	public final Object value;

	/** The optional key. */
	public final String key;

	/**
	 * Constructs a new data object containing an arbitrary object.
	 *
	 * @param _key 		the optional key string
	 * @param _value 	the contained object
	 */
	public KeyedData(String _key, Object _value) {
		// Neither value is checked, so both may be null. Unlike Value, this wrapper may hold
		// another Data object.
		value = _value;
		key = _key;
	}
	
	/**
	 * This method returns the contained object.
	 *
	 * @return Object the contained object
	 */
	@Override
	public final Object getValue() {
		
		return value;

	}

}
