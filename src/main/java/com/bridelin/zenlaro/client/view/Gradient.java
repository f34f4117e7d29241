/*
 * Declares a TypeCode array, caption and value styles, and scoreRange, which maps start, end and a
 * TextScorer to an int array.
 */
package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.zenlaro.client.util.text.TextScorer;

public interface Gradient {

	public TypeCode[] getTypeCodes();

	public Color2 getCaptionStyle();

	public Color2 getValueStyle();

	public int[] scoreRange(final int start, final int end, final TextScorer textScorer);
}
