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
  /** Splits the answers into their groups before the rows are read. */
  public void prepare();

  /** The row the view scrolls to, -1 for none. */
  public int getScrollIndex();

  /** Marks the row at index as shown in its current state. */
  public void markUpdated(int index);
}
