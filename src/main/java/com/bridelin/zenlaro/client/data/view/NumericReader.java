/*
 * Indexed int getter with a matching presence check and a byte getter.
 */
package com.bridelin.zenlaro.client.data.view;

public interface NumericReader
{
	boolean isNumberSet(int i);

	int getNumber(int i);
	public byte getNumberByte(int index);
}
