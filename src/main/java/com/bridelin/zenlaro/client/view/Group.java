/*
 * Extends Element with an accent color, side-navigation, menu-changed and compact flags, a
 * PreparedMenuHierarchy, and an array of CategoryPath values.
 */
package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.model2.Color2;

public interface Group extends com.bridelin.zenlaro.client.event2.Element {

	public Color2 getAccentColor();

	public boolean isSideNavEnabled();

	public boolean isMenuChanged();

	public boolean isCompact();

	public PreparedMenuHierarchy getHierarchy();

	public CategoryPath[] getPaths();
}
