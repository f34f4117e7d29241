package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.NumericRecord;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Interface for arrays. */
public interface ArrayRecord
  extends
    Countable,
    ByteAccessor,
    NumericRecord,
    CountedByteValue,
    ExtendedAnswerGroup
{

}
