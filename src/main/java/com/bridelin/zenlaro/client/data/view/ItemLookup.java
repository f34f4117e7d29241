/*
 * Returns a LabelItem array by index, and a String for an int value plus a text argument.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.g.form.LabelItem;

public interface ItemLookup
{
	LabelItem[] getItems(int index);
    String getLabel(int value, String text);
}
