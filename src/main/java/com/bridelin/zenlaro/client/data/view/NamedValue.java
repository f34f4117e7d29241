/*
 * Same text, byte and Color2 getter shapes as NamedRecord, under distinct names so one class can
 * implement both without signature clashes.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.model2.Color2;

public interface NamedValue
{
	String getText(int index);
	public byte getNamedValueByte(int index);
    public Color2 getValueColor(int index);
}
