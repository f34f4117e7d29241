/*
 * Extends four reader contracts and adds per-index title, description and two boolean queries, two
 * double getters keyed by int, and one int getter.
 */
package com.bridelin.zenlaro.client.data.view;

public interface DetailRecord extends FlagReader, BoolReader, ObjectReader, NamedRecord
{
	String getTitle(int index);

    double getDoubleValue(int key);

    double getSecondDoubleValue(int key);
    
	boolean isEditable(int index);
    
	int getDetailInt(int index);

	String getDescription(int index);

	boolean isRequired(int index);
}
