/*
 * Indexed string, byte and Color2 getters, mirroring NamedRecord's shape under names that cannot
 * clash with it.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.model2.Color2;

public interface StringAccessor
{
	String getString(int i);
	public byte getStringByte(int index);
    public Color2 getStringColor(int index);
}
