/*
 * Joins five reader contracts, including both BoolReader and BooleanReader, and declares nothing
 * itself.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ExtendedValueProvider extends BooleanReader, TextAccessor, BoolReader, IntReader, NamedValue
{

}
