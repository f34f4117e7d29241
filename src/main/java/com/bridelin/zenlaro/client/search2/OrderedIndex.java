/*
 * Pairs a row index with a type byte so QuickSorter puts higher types first. For example, this
 * type 3 against type 1 gives 1-3 = -2, which keeps the type-3 entry ahead.
 */
package com.bridelin.zenlaro.client.search2;

public final class OrderedIndex implements Orderable {
	public final int index;
	private final byte type;
	
	public OrderedIndex(int index, byte type) {
		this.index = index;
		this.type = type;
	}
	
	@Override
	public final int compareTo2(final Object obj) {
		final OrderedIndex other = (OrderedIndex) obj;
		
		// Higher type first, then by index.
		return (other.type != this.type) ? other.type - this.type : this.index - other.index;
	}
	
	@Override
	public final String toString() {
		return "Index: " + this.index + ", value: " + this.type;
	}
}
