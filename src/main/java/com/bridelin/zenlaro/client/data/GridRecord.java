package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ArrayRecordView;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.GroupLayout;

/** Interface for grid records. */
public interface GridRecord
  extends
    Countable,
    StatusInfo,
    ByteAccessor,
    ValueTextReader,
    ArrayRecordView,
    CountedByteValue,
    GroupLayout,
    ExtendedAnswerGroup
{

}
