/*
 * Adds an indexed visibility query and int array getter to four reader bases.
 */
package com.bridelin.zenlaro.client.data.view;

public interface NamedArrayRecord extends StringAccessor, BoolReader, ObjectReader, NamedRecord
{
	boolean isVisible(int i);

	int[] getArrayValues(int i);
}
