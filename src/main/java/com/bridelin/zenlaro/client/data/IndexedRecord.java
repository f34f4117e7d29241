package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteReader;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.RecordView;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Indexed composite interface. */
public interface IndexedRecord
  extends
    Countable,
    RecordView,
    ByteReader,
    StatusInfo,
    ByteAccessor,
    ValueTextReader,
    CountedByteValue,
    ExtendedAnswerGroup
{

}
