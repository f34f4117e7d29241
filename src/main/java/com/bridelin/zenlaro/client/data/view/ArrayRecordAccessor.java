/*
 * Adds an int array per index and one byte taken with no index to three reader contracts.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ArrayRecordAccessor extends BoolReader, ObjectReader, NamedRecord
{
	public byte getAccessorByte();
	int[] getAccessorValues(int i);
}
