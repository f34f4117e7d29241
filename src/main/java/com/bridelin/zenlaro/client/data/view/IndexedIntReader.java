/*
 * Adds two int lookups taking an int to FlagReader, ObjectReader and NamedRecord.
 */
package com.bridelin.zenlaro.client.data.view;

public interface IndexedIntReader extends FlagReader, ObjectReader, NamedRecord
{
	int getIntAt(int i);

	int getIndex(int i);
}
