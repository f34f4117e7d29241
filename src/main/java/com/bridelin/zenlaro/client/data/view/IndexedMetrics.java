/*
 * Pairs IndexedCounter's two-index lookup with text and NamedValue readers and adds a per-index
 * count.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.data.view.index.IndexedCounter;

public interface IndexedMetrics extends IndexedCounter, TextAccessor, NamedValue
{
	int countAt(int index);
}
