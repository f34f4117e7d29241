/*
 * Adds an Object lookup and a byte array lookup by int to ByteGetter and NamedRecord.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ObjectByteReader extends ByteGetter, NamedRecord
{
	Object getStoredObject(int i);

	byte[] getBytes(int i);
}
