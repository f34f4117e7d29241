package com.bridelin.zenlaro.client.view;

/**
 * One row of the info screen: a label (title) and its text (value). A section row is a header; an
 * action row sends the info screen's event, a link row opens its text as a URL, and a wrapped row
 * shows its text over several lines.
 */
public final class MenuItem {

	public final String title;
	public final String value;
	public final boolean wrapped;
	public final boolean action;
	public final boolean link;
	public final boolean section;

	public MenuItem(final String title, final String value, final boolean wrapped, final boolean action, final boolean link, final boolean section) {
		this.title = title;
		this.value = value;
		this.wrapped = wrapped;
		this.action = action;
		this.link = link;
		this.section = section;
	}
}
