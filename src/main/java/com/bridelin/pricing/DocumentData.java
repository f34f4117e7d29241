/*
 * Holds one document's header values, items keyed by position and conditions; setTables must run
 * before the other methods, since it fills in the positions they use. It sorts the item positions,
 * notes the last one, and groups positions under their superior position (UEPOS). nextKey returns
 * an unused position after the last one.
 */
package com.bridelin.pricing;

import com.bridelin.util.DataUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public final class DocumentData {
	public Hashtable values;
	public Hashtable items;
	public Hashtable conditions;
	public Hashtable groups;
	public String[] positions;
	public String lastPosition;
	final String docNo;

	public DocumentData(String docNo) {
		this.docNo = docNo;
	}
	
	public final void setTables(Hashtable values, Hashtable items, Hashtable cnds) {
		this.values = values;
		this.items = items;
		this.conditions = cnds;
		this.positions = DataUtils.sortedKeys(this.items, true, null, null);
		this.lastPosition = null;
		// lastPosition stays null when there are no items.
		if(this.positions.length > 0) this.lastPosition = this.positions[this.positions.length - 1];
		
		// group item positions by their superior position
		this.groups = new Hashtable();
		for(int i = 0; i < this.positions.length; i++) {
			String pos = this.positions[i];
			String posex = PricingUtils.toStringSafe(getField(pos, "UEPOS"));
			
			// An empty value or "000000" means no superior position; e.g. items 20 and 30 with
			// UEPOS "10" give groups {"10": [20, 30]}, in sorted order.
			if(posex != null && !"".equals(posex) && !"000000".equals(posex)) {
				ArrayList grpl = (ArrayList) this.groups.get(posex);
				if(grpl == null) {
					grpl = new ArrayList();
					this.groups.put(posex, grpl);
				}
				grpl.add(pos);
			}
		}
	}
	
	public final Hashtable getItem(String pos) {
		Object item = this.items.get(pos);
		if(item instanceof Hashtable) {			
			return (Hashtable) item;
		} else {
			return null;
		}
	}
	
	public final Object getValue(String key) {
		return this.values == null ? null : this.values.get(key);				
	}
	
	public final Object getField(String pos, String name) {
		Object val = null;
		if(this.items != null) {
			Hashtable item = getItem(pos);
			if(item != null) {
				val = item.get(name);
			}
		}
		return val;
	}
	
	/**
	 * Counts up from lastPosition until it finds a key not in items, e.g. last "30" with "31"
	 * taken gives "32". lastPosition is not advanced, so the caller must add the key to items
	 * before calling again or it gets the same key back.
	 */
	public final String nextKey() {
		Double newKey = PricingUtils.toDouble(this.lastPosition);
		String newKeyStr;
		do {
			newKey += 1;
			newKeyStr = "" + newKey.intValue();
		} while(this.items.containsKey(newKeyStr));
		return newKeyStr;
	}
}
