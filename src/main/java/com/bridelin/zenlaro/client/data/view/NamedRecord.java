/*
 * Indexed text, byte and Color2 getters; NamedValue, StringAccessor and TextAccessor declare the
 * same three shapes under other names.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.model2.Color2;

public interface NamedRecord
{
	String getRecordText(int index);
	public byte getNamedByte(int index);
    public Color2 getRecordColor(int index);
}
