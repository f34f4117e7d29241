/*
 * AnswerItem subclass that sets every constructor argument to zero, null or false except the data,
 * the caption and the background colour.
 */
package com.zenlaro.client.android.ui.commons;

import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.bridelin.zenlaro.client.model2.Color2;

public final class ValueField extends AnswerItem {

	public ValueField(Object data, String caption, Color2 bgColor) {
		super(0, (short) 0, null, false, (short) 0, 0, (byte) 0, data, caption, bgColor);
	}
}
