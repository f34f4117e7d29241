package com.zenlaro.client.android.ui.commons.listener;

/**
 * The kind of a SelectionItem: a single or multiple choice row with text, a check box, radio
 * button or centered button alone, or an icon.
 */
public enum SelectionType {
	SINGLE, MULTI, CHECK_BOX, RADIO, CENTERED, ICON
}
