/*
 * Holds the data a message group shares: header reference, summary detail, adjustments, line items
 * and the G84/G86 source fields, which MessageSerializer reads directly.
 */
package com.bridelin.zenlaro.client.edi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Segment {
	public Detail summary;
	public ReferenceSegment header;
	public List subSegments;
	public final List items;
	protected String tag;
	protected String value;
	public String nameCode;
	public String qualifierCode;
	public String numberValue;
	public String codeSet;
	public String checksum;
	
	public Segment(String tag) {
		subSegments = new ArrayList();
		items = new ArrayList();
		this.tag = tag;
		value = null;
		nameCode = null;
		qualifierCode = null;
		numberValue = null;
		codeSet = null;
		checksum = null;
	}
	
	public final String getTag() {
		return tag;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String s) {
		value = s;
	}
	
	public final void addSubSegment(Adjustment atjustment) {
		subSegments.add(atjustment);
	}

	/**
	 * Returns the item's position in insertion order, which is not its position in the sorted
	 * array from getItems.
	 */
	public final int addItem(LineItem item) {
		items.add(item);
		return items.size() - 1;
	}

	/**
	 * Builds a new sorted array on each call and leaves the backing list in insertion order;
	 * Arrays.sort needs the items to be mutually comparable.
	 */
	public final LineItem[] getItems() {
		LineItem[] itemArray = new LineItem[items.size()];
		LineItem[] itemArray2 = (LineItem[])items.toArray(itemArray);
		Arrays.sort(itemArray2);
		return itemArray2;
	}

}
