/*
 * Same three reader bases as ArrayRecordAccessor, but its byte getter takes an index.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ArrayRecordView extends BoolReader, ObjectReader, NamedRecord
{
	public byte getRecordByte(int index);
	int[] getRecordValues(int index);
}
