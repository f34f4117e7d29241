/*
 * Two int lookups taking an int, extended by ByteSource and IndexedMetrics.
 */
package com.bridelin.zenlaro.client.data.view.index;

public interface IndexedCounter
{
	int getFirstIndex(final int i);

	int getSecondIndex(final int i);
}
