/*
 * Standalone one-method byte read by int, with no parent interface.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ByteReader
{

	byte readByte(int i);
}
