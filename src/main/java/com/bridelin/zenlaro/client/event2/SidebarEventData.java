/*
 * Holds a CategoryPath and an answer object in final fields, set once without null checks;
 * toString concatenates both, so a null shows as "null".
 */
package com.bridelin.zenlaro.client.event2;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;

public final class SidebarEventData {
	public final CategoryPath sidebarEventData;
	public final Object answerData;

	public SidebarEventData(final CategoryPath sidebarEventData, final Object answerData) {
	    this.sidebarEventData = sidebarEventData;
	    this.answerData = answerData;
	}

	@Override
	public final String toString() {
		return "SidebarEventData [sidebarEventData=" + this.sidebarEventData + ", answerData=" + this.answerData + "]";
	}

}
