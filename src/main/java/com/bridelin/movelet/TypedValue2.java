/*
 * Immutable pair of a value and a one-byte tag, readable within the package.
 */
package com.bridelin.movelet;

public final class TypedValue2 {
	
	final Object value;
	final byte type;
	
	public TypedValue2(Object value, byte tag) {
		this.value = value;
		this.type = tag;
	}
}
