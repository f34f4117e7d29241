/*
 * Pairs a menu hierarchy entry with its selected flag; SideBarAdapter reads both when binding a
 * row and takes the label from the entry's display name.
 */
package com.zenlaro.client.android.ui.sidebar;

import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;

public final class SideBarItem {
	PreparedMenuHierarchy item;
	boolean selected;
	private boolean pending = false;

	public SideBarItem(PreparedMenuHierarchy itemToSet, boolean isSelected) {
		item = itemToSet;
		selected = isSelected;
	}

	public final String getLabel(boolean showCounts) {
		return item.getDisplayName(showCounts);
	}

}
