/*
 * Joins five reader interfaces and adds nothing; RecordView is this same set plus BoolReader.
 */
package com.bridelin.zenlaro.client.data.view;

public interface CompositeRecordView extends FlagReader, StringAccessor, NumericReader, ObjectReader, NamedRecord
{
}
