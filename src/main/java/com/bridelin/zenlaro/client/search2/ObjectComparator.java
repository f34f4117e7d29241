/*
 * Comparison callback for QuickSorter that returns negative, zero or positive.
 */
package com.bridelin.zenlaro.client.search2;

public interface ObjectComparator {
	public int compare(Object obj1, Object obj2);
}
