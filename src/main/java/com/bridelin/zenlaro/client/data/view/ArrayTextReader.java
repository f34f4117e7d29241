/*
 * Read-only contract returning ints, int arrays, string arrays, strings and booleans for an int
 * argument; it extends nothing.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ArrayTextReader
{
	int getEntryValue(int index);

	int[] getIntValues(int index);

	String[] getTexts(int index);
    
    String getEntryText(int key);

	boolean isValueSet(int index);
    
    boolean isEntryEnabled(int index);
}
