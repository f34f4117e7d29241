package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteReader;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.CompositeRecordView;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.data.view.StatusInfo;

/** Item iterator interface. */
public interface ItemView
  extends
    Countable,
    ByteReader,
    StatusInfo,
    CompositeRecordView,
    ByteAccessor,
    ValueTextReader,
    CountedByteValue,
    ExtendedAnswerGroup
{

}
