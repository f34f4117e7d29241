/*
 * Returns an array of LabelSpec objects for an int argument; nothing else is declared.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.g.form.LabelSpec;

public interface ItemArrayAccessor
{
	LabelSpec[] getLabelSpecs(int index);
}
