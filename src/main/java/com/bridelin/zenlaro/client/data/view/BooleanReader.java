/*
 * Single boolean query by int, extended by ValueProvider and ExtendedValueProvider.
 */
package com.bridelin.zenlaro.client.data.view;

public interface BooleanReader
{
	boolean isPresent(final int i);
}
