/*
 * Adds an int getter by position to boolean, two text and NamedValue readers.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ValueProvider extends BooleanReader, TextAccessor, TextReader, NamedValue
{

	int getValue(int i);
}
