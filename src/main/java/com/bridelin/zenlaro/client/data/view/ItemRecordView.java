/*
 * Joins ItemLookup with boolean, int and NamedValue readers and adds nothing.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ItemRecordView extends ItemLookup, BoolReader, IntReader, NamedValue
{
}
