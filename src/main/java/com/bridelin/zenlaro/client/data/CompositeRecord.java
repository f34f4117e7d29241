package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteReader;
import com.bridelin.zenlaro.client.data.view.BoolReader;
import com.bridelin.zenlaro.client.data.view.ByteGetter;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.CountGetter;
import com.bridelin.zenlaro.client.data.view.FlagReader;
import com.bridelin.zenlaro.client.data.view.IntReader;
import com.bridelin.zenlaro.client.data.view.ItemLookup;
import com.bridelin.zenlaro.client.data.view.NamedRecord;
import com.bridelin.zenlaro.client.data.view.NamedValue;
import com.bridelin.zenlaro.client.data.view.ObjectReader;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Interface for composite records. */
public interface CompositeRecord
  extends
    Countable,
    ByteReader,
    StatusInfo,
    FlagReader,
    ItemLookup,
    ValueTextReader,
    ByteGetter,
    BoolReader,
    CountGetter,
    IntReader,
    ObjectReader,
    NamedRecord,
    NamedValue,
    CountedByteValue,
    ExtendedAnswerGroup
{

}
