package com.bridelin.zenlaro.client.event;

/**
 * Object wrapper for context data passed along with an event.
 * Instances of this class may not wrap other {@link Data} objects.
 */
public final class Value implements Data {
	
	/** The value held by the data object. */
	private final Object value;
	
	
	/**
	 * Constructs a new data object containing a value object.
	 *
	 * @param _value the contained object
	 */
	public Value(Object _value) {

		// A Data value is rejected, so getValue never returns another wrapper. A null value is
		// accepted and prints as "null".
		if (_value instanceof Data) {
			throw new IllegalArgumentException("Illegal type: " + _value);
		}
		
		value = _value;
	
	}
	
	
	/**
	 * Implements {@link Data#getValue()}.
	 *
	 * @return the object
	 */
	@Override
	public final Object getValue() {
		
		return value;
		
	}

	
	/**
	 * Overrides Object.toString(), returns the string representation of
	 * the contained value.
	 *
	 * @return the string
	 */
	@Override
	public final String toString() {
		
		return value == null ? "null" : value.toString();
		
	}

	
}
