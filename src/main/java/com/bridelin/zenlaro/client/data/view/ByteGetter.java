/*
 * One-method byte lookup by int, extended by ByteAccessor and ObjectByteReader.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ByteGetter
{
	byte getByteValue(int i);
}
