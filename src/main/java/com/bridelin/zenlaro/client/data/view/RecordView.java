/*
 * CompositeRecordView's five reader bases plus BoolReader, with no methods of its own.
 */
package com.bridelin.zenlaro.client.data.view;

public interface RecordView extends FlagReader, StringAccessor, NumericReader, BoolReader, ObjectReader, NamedRecord
{
}
