/*
 * Mutable holder pairing a horizontal and a vertical integer value.
 */
package com.zenlaro.client.android.ui.util;

public final class IntPair
{
  public int horizontal;
  public int vertical;

  public IntPair(int paramInt1, int paramInt2)
  {
    horizontal = paramInt1;
    vertical = paramInt2;
  }
}
