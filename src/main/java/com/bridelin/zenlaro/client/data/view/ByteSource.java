/*
 * Combines IndexedCounter's two-index lookup with text, int and NamedValue readers, plus a byte
 * getter.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.data.view.index.IndexedCounter;

public interface ByteSource extends IndexedCounter, TextAccessor, IntReader, NamedValue
{
	byte getSourceByte(int i);
}
