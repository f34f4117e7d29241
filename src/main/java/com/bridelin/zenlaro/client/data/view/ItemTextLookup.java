package com.bridelin.zenlaro.client.data.view;

/**
 * Adds an indexed selection query and byte getter to text, item, boolean and NamedValue readers.
 */
public interface ItemTextLookup extends TextAccessor, ItemLookup, BoolReader, NamedValue
{
	boolean isSelected(int index);
    public byte getLookupByte(int index);
}
