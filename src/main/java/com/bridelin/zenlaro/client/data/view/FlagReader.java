/*
 * One boolean query by int; CompositeRecordView, RecordView, DetailRecord and IndexedIntReader
 * extend it.
 */
package com.bridelin.zenlaro.client.data.view;

public interface FlagReader
{
	boolean isFlagSet(final int i);
}
