package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.NamedArrayRecord;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Interface for arrays. */
public interface ColumnRecord
  extends
    Countable,
    StatusInfo,
    ByteAccessor,
    ValueTextReader,
    NamedArrayRecord,
    CountedByteValue,
    ExtendedAnswerGroup
{

}
