/*
 * Holds a name, a size and a Vector of items that getItem reads back by index and casts to
 * PageRef.
 */
package com.bridelin.zenlaro.client.exceptions;

import java.util.Vector;

public final class NamedGroup {

	private String name;
	int size;
	Vector items = new Vector();

	public NamedGroup(String name, int size) {
		this.name = name;
		this.size = size;
	}


	public final PageRef getItem(int i) {
		return (PageRef) this.items.get(i);
	}
}
