/*
 * Self-comparison that QuickSorter uses when no ObjectComparator is given.
 */
package com.bridelin.zenlaro.client.search2;

public interface Orderable {
	public int compareTo2(Object obj);
}
