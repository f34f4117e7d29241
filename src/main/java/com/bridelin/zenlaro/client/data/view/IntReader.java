/*
 * Pairs an int getter by position with a boolean isSet check taking the same kind of argument.
 */
package com.bridelin.zenlaro.client.data.view;

public interface IntReader
{
	int getIntValue(final int i);

	boolean isSet(int i);
}
