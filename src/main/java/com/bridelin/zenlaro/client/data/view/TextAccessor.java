/*
 * Indexed text, byte and Color2 getters; the distinct names let it coexist with NamedValue in
 * ValueProvider and others.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.model2.Color2;

public interface TextAccessor
{
	String getTextValue(int index);
	public byte getTextByte(int index);
    public Color2 getTextColor(int index);
}
