/*
 * Adds byte and int reads by position to ByteGetter, ObjectReader and NamedRecord.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ByteAccessor extends ByteGetter, ObjectReader, NamedRecord
{
	byte readByteAt(int i);
	int readIntAt(int i);
}
