package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.Countable;
import com.bridelin.zenlaro.client.data.view.ObjectByteReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Interface for image data. */
public interface ImageScreenData
extends
  Countable,
  ByteAccessor,
  ObjectByteReader,
  CountedByteValue,
  ExtendedAnswerGroup
{

}
