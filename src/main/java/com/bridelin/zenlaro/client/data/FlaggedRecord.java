package com.bridelin.zenlaro.client.data;

/** Interface for flagged records. */
public interface FlaggedRecord
  extends
    ToggleRecord
{

  /** Returns true if flagged. */
  public boolean isFlagged();

  /** Returns the display. */
  public String getDisplayName();
}
