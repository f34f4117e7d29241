/*
 * Adds to Element and Gradient an OptionKind message array, a sync icon, status text, and Color2
 * status and message styles.
 */
package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;

public interface Frame extends com.bridelin.zenlaro.client.event2.Element, Gradient {

	public OptionKind[] getMessages();

	public Object getSyncIcon();

	public String getStatusText();

	public Color2 getStatusStyle();

	public Color2 getMessageStyle();
}
