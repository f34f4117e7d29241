package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteReader;
import com.bridelin.zenlaro.client.data.view.IndexedIntReader;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Interface for index iterator records. */
public interface IndexRecord
  extends
    ByteReader,
    ValueTextReader,
    IndexedIntReader,
    CountedByteValue,
    ExtendedAnswerGroup
{

  /** Returns the object. */
  public Object getObject();

  /** True if flagged */
  public boolean isFlagged();

  /** Returns the byte value **/
  public byte getByteValue();

  /** Returns the marker */
  public byte getMarker();

  /** Returns the position */
  public int getPosition();

}
