package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.core.model.Color;

public interface NamedValue
{
	/**
	 * Kept apart from NamedRecord, so a class can implement both without a clash.
	 */
	String getText(int index);
	public byte getNamedValueByte(int index);
    public Color getValueColor(int index);
}
