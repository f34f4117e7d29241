package com.bridelin.zenlaro.client.view;

/**
 * A row of the info screen: a label and its value. A wrapped row shows its value on lines of its
 * own, an action row opens a screen (an event link), a link row opens its value as a URL, and a
 * section row heads the rows below it.
 */
public final class MenuItem {
	public final String title;
	public final String value;
	public final boolean wrapped;
	public final boolean action;
	public final boolean link;
	public final boolean section;

	public MenuItem(final String title, final String value, final boolean wrapped, final boolean action,
			final boolean link, final boolean section) {
		this.title = title;
		this.value = value;
		this.wrapped = wrapped;
		this.action = action;
		this.link = link;
		this.section = section;
	}
}
