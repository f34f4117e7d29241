/*
 * Converts strings to typed values and detects changes by type code: 0 Boolean, 1 and 2 String, 3
 * and 4 Integer, 5 Double.
 */
package com.bridelin.zenlaro.client.values;

import com.bridelin.util.StringUtils2;

public final class TypedValues {
	/**
	 * Returns true only when both values are non-null and differ. Null against a value, or an
	 * unknown type, counts as unchanged. Type 5 compares parsed doubles, so "1.0" and "1" are
	 * equal.
	 */
	public static boolean compareValues(int dataType, Object oldValue, Object newValue) {
		boolean changed = false;
		if ((oldValue != null) && (newValue != null)) {
			switch (dataType) {
				case 1:
				case 2:
					if (!StringUtils2.equalsNullSafe((String) oldValue, (String) newValue)) {
						changed = true;
					}
					break;
				case 0:
					if (((Boolean) oldValue).booleanValue() != ((Boolean) newValue).booleanValue()) {
						changed = true;
					}
					break;
				case 3:
				case 4:
					if (((Integer) oldValue).intValue() != ((Integer) newValue).intValue()) {
						changed = true;
					}
					break;
				case 5:
					if (Double.parseDouble(newValue.toString()) != Double.parseDouble(oldValue.toString())) {
						changed = true;
					}
					break;
			}
		}
		return changed;
	}
	
	/**
	 * Null stays null, and types 1, 2 and unknown types return the string itself. Types 3, 4 and 5
	 * throw NumberFormatException when the text does not parse.
	 */
	public static Object convertValue(int dataType, String stringValue) {
		Object typedValue = stringValue;
		if (stringValue == null) {
			stringValue = null;
			typedValue = null;
		} else {
			switch (dataType) {
				case 1:
				case 2:
					break;
				case 0:
					typedValue = new Boolean(StringUtils2.parseBoolean(stringValue));
					break;
				case 3:
				case 4:
					typedValue = new Integer(Integer.parseInt(stringValue));
					break;
				case 5:
					typedValue = new Double(Double.parseDouble(stringValue));
					break;
			}
		}
		return typedValue;
	}
}
