/*
 * Returns a single LabelSpec for an int argument.
 */
package com.bridelin.zenlaro.client.data.view;

import com.bridelin.zenlaro.client.g.form.LabelSpec;

public interface ObjectAccessor
{
	LabelSpec getItem(int index);
}
