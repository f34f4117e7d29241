package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteReader;
import com.bridelin.zenlaro.client.data.view.DetailRecord;
import com.bridelin.zenlaro.client.data.view.TextInfo;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.h.route.Route2;

/** Interface for location records. */
public interface LocationRecord
  extends
    ByteReader,
    ValueTextReader,
    DetailRecord,
    TextInfo,
    CountedByteValue,
    ExtendedAnswerGroup
{

  /** Returns the route object. */
  public Route2 getRoute();

}
