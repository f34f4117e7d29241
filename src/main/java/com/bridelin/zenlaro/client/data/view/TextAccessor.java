package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.core.model.Color;

public interface TextAccessor
{
	/**
	 * Same shape as StringAccessor under other names, so one class may implement both.
	 */
	String getTextValue(int index);
	public byte getTextByte(int index);
    public Color getTextColor(int index);
}
