package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ByteValue;

/** Interface for byte values with a count. */
public interface CountedByteValue
  extends
    ByteValue
{

  /** Returns the count. */
  public int getCount();

}
